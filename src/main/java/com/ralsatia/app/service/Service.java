/*
 * Wraps the app's REST endpoints as blocking methods. Each builds a path, hands it to the
 * inherited Web helpers and returns the decoded result. The constructor resolves a bearer token
 * once: it asks the server for its current time and reuses the JWT saved with the client in
 * preferences only while that token stays valid beyond a ten-minute margin. Every later call sends
 * that stored token. Departments, places and document types are read from preferences first, and
 * are fetched and saved only when the cached list is empty. Construction itself issues a request
 * to the server.
 */
package com.ralsatia.app.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ralsatia.app.model.data.ClassifierPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.data.DocumentTypePreferences;
import com.ralsatia.app.model.data.PlacePreferences;
import com.ralsatia.app.model.entity.Catalog;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.DocumentTypeDto;
import com.ralsatia.app.model.entity.app.FactorAuthentication;
import com.ralsatia.app.model.entity.app.LoginAux;
import com.ralsatia.app.model.entity.app.Place;
import com.ralsatia.app.model.entity.app.UserGuest;
import com.ralsatia.app.model.entity.base.Classifier;
import com.ralsatia.app.model.entity.base.GiftCard;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.model.entity.sale.OrderHistory;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.model.entity.sale.QRPayment;
import com.ralsatia.app.model.entity.sale.QRStatus;
import com.ralsatia.app.tools.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Service extends Web {

    /**
     * Application context used by the preference-backed caches and by getAddress to read the
     * stored client type.
     */
    private Context context;

    /**
     * Bearer token passed to every request; an empty string means no usable token, which
     * isValidToken reports as false.
     */
    private String token;

    private SimpleDateFormat dateFormat;

    private Gson gson;

    public Service(Context context) {
        super(context);

        this.context = context;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        GsonBuilder builder = new GsonBuilder();
        // Gson built here parses timestamps in this pattern, with a 'T' between date and time and
        // no time zone part.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson = builder.create();

        // Set to empty first so the server-date request made inside getToken sends a non-null
        // token rather than the field's default null.
        token = "";

        token = getToken(context);
    }

    /**
     * Returns the saved JWT only when the client record has an id, an expiration and a non-empty
     * token, and that expiration falls more than ten minutes after the server's clock. Otherwise,
     * or if the server date request or anything else throws, it returns an empty string. For
     * example, with server time 12:00 the cutoff is 12:10, so a token expiring at 12:15 is reused
     * and one expiring at 12:05 is not.
     */
    public String getToken(Context context){
        String token = "";

        Client client = ClientPreferences.get(context);

        try{
            // The server clock is the reference, so the device's own time setting does not affect
            // whether the saved token is reused.
            Date serverDate = getServerDate();
            Log.i("ralsatiaApp", "Server date : " + Util.formatLatinDate(serverDate));
            if(client != null &&
                    client.getId() != null &&
                    client.getTokenJwtExpiration() != null &&
                    client.getTokenJwt() != null &&
                    !client.getTokenJwt().isEmpty()){


                Calendar cal = Calendar.getInstance();
                cal.setTime(serverDate);
                cal.add(Calendar.MINUTE, 10);

                Date antici = cal.getTime();
                // Strictly later is required: an expiration exactly at the cutoff is treated as
                // expired.
                if(client.getTokenJwtExpiration().compareTo(antici) > 0){
                    Log.d("ralsatiaApp","Token valido, no es necesario un nuevo token");
                    Log.i("ralsatiaApp", "Token expiration : " + Util.formatLatinDate(client.getTokenJwtExpiration()));
                    token = client.getTokenJwt();
                }
            }
        }catch (Exception ex){
            // Failures are only logged; the caller sees an empty token and isValidToken then
            // returns false.
            Log.e("ralsatiaApp","No se ha podido generar el token: ",ex);
        }

        return token;
    }

    /**
     * Replaces the token sent by every later call on this instance; nothing here writes it back to
     * preferences.
     */
    public void refreshToken(String token){
        this.token = token;
    }

    /**
     * Only checks for emptiness; expiry was judged once in getToken and is not rechecked, so an
     * instance kept past the ten-minute margin still reports true.
     */
    public boolean isValidToken(){
        return !token.isEmpty();
    }

    public Client postRefreshToken(Client client) throws Exception {
        return super.postObject2("/api/client/refreshtoken", client, Client.class, token);
    }

    public Client postLogin(LoginAux client) throws Exception {
        return super.postObject2("/api/client/logintemp", client, Client.class, token);
    }

    public QRPayment postQrStatus(QRStatus qrStatus) throws Exception {
        return super.postObject2("/api/qraidisa/qrstatus", qrStatus, QRPayment.class, token);
    }

    public List<Catalog> getCatalog() throws Exception {
        return super.getList("/api/product/catalog",
                new TypeToken<ArrayList<Catalog>>() {
                }.getType(), token);
    }

    public List<Catalog> getCatalogv2(String user) throws Exception {
        return super.postObject3("/api/product/catalogv2",
                user,
                new TypeToken<ArrayList<Catalog>>() {
                }.getType(), token);
    }

    public List<Promotion> getPromotions() throws Exception {
        return super.getList("/api/product/Banners",
                new TypeToken<ArrayList<Promotion>>() {
                }.getType(), token);
    }

    public List<UserGuest> getUserGuest() throws Exception {
        return super.getList("/api/classifier/UserGuest",
                new TypeToken<ArrayList<UserGuest>>() {}.getType(), token);
    }

    /**
     * user is not part of the path; only productId, companyId and clientType are sent.
     */
    public Product getProductBanner(String productId, String companyId, String user, String clientType) throws Exception {
        return super.get("/api/product/search/" + productId + "/" + companyId + "/"+ clientType, Product.class, token);
    }

    public List<Product> getProducts(Long divisionId, Long familyId,
                                     Long brandId,
                                     int page,
                                     String user,
                                     long clientType) throws Exception {

        Log.d("ralsatiaApp", "Page on call ->" + page);
        Log.d("ralsatiaApp", "/api/product/ProductList/" + divisionId + "/" +
                familyId + "/" + brandId + "/" + page + "/" + clientType);
        // Ids are concatenated directly, so a null Long appears as the text null. For example,
        // division 3, family null, brand 7, page 1 and client type 2 give
        // /api/product/ProductList/3/null/7/1/2.
        return super.getList("/api/product/ProductList/" + divisionId +
                        "/" +
                        familyId + "/" + brandId + "/" + page + "/" + clientType,
                new TypeToken<ArrayList<Product>>() {
                }.getType(), token);

    }

    public List<Product> getProductsAndGuest(Long divisionId, Long familyId,
                                             Long brandId,
                                             int page,
                                             String user,
                                             long clientType) throws Exception {

        Log.d("ralsatiaApp", "Page on call ->" + page);
        Log.d("ralsatiaApp", "/api/product/ProductListAndGuest/" + divisionId + "/" +
                familyId + "/" + brandId + "/" + page + "/" + clientType);
        // Unlike getProducts, user is inserted between page and clientType, so the path has one
        // more segment.
        return super.getList("/api/product/" +
                        "ProductListAndGuest/" +
                        divisionId + "/" +
                        familyId + "/" + brandId + "/" + page
                        + "/" + user + "/" + clientType,
                new TypeToken<ArrayList<Product>>() {
                }.getType(), token);

    }

    /**
     * Uri.encode percent-encodes the description so spaces or slashes stay inside one path
     * segment; for example, red shoes is sent as red%20shoes.
     */
    public List<Product> getSearchByDescProduct(String description, int page,
                                                String user,
                                                long clientType) throws Exception {

        // user is accepted but not sent; the guest variant below does include it.
        return super.getList("/api/Product/SearchByDescription/" + Uri.encode(description) + "/" + page + "/"
                        + clientType,
                new TypeToken<ArrayList<Product>>() {
                }.getType(), token);
    }

    public List<Product> getSearchByDescProductAndGuest(String description, int page,
                                                                    String user,
                                                                    long clientType) throws Exception {

        /*  /api/Product/SearchByDescriptionAndGuest/{description}/{page}/{user}/{clientType}  */
        return super.getList("/api/Product/SearchByDescriptionAndGuest/" + Uri.encode(description) + "/" + page + "/" + user + "/" + clientType,
                new TypeToken<ArrayList<Product>>() {}.getType(), token);
    }

    public List<Classifier> getOrderStatus() throws Exception {
        return super.getList("/api/classifier/OrderStatus",
                new TypeToken<ArrayList<Classifier>>() {
                }.getType(), token);
    }

    public List<Classifier> getDeliveryTypes() throws Exception {
        return super.getList("/api/classifier/DeliveryType",
                new TypeToken<ArrayList<Classifier>>() {
                }.getType(), token);
    }

    public List<Classifier> getOffices(Long idCity, String login, Long clientType) throws Exception {
        return super.getList("/api/classifier/Offices/" + idCity + "/" + login + "/" + clientType,
                new TypeToken<ArrayList<Classifier>>() {
                }.getType(), token);
    }

    @Deprecated
    public List<Classifier> getDepartments() throws Exception {
        // Cache-first: the stored list is returned when non-empty; otherwise it is fetched and
        // saved under the departments key. An empty server reply is saved as well, so the next
        // call fetches again. isEmpty is called on the stored value, so the preferences getter
        // must return a list rather than null.
        List<Classifier> lst = ClassifierPreferences.get(context, "departments");
        if(lst.isEmpty()){
            lst = super.getList("/api/classifier/Departments",
                    new TypeToken<ArrayList<Classifier>>() {
                    }.getType(), token);
            ClassifierPreferences.save(context, "departments", lst);
        }
        return lst;
    }

    public List<Place> getPlaces() throws Exception {
        // Same cache-first rule as getDepartments, backed by PlacePreferences; cities are
        // refetched only while the stored list is empty.
        List<Place> lst = PlacePreferences.get(context);
        if(lst.isEmpty()){
            lst = super.getList("/api/classifier/cities",
                    new TypeToken<ArrayList<Place>>() {
                    }.getType(), token);
            PlacePreferences.save(context, lst);
        }
        return lst;
    }

    public GiftCard getGiftCard(String giftCard) throws Exception {
        return super.get("/api/order/giftcard/" + giftCard, GiftCard.class, token);
    }

    public String postClient(Client client) throws Exception {
        return super.postToString("/api/client", client, token);
    }

    public boolean validateEmail(String email) throws Exception {
            return super.postValidateEmail("/api/client/validateemail", email, token);
    }

    public String putClient(Client client) throws Exception {
        // Updates go through the same POST helper as postClient; only the path differs.
        return super.postToString("/api/client/UpdateClient", client, token);
    }

    public List<DocumentTypeDto> getDocumentType() throws Exception {
        // Same cache-first rule, backed by DocumentTypePreferences.
        List<DocumentTypeDto> lst = DocumentTypePreferences.get(context);
        if(lst.isEmpty()){
            lst = super.getList("/api/client/documentType",
                    new TypeToken<ArrayList<DocumentTypeDto>>() {
                    }.getType(), token);
            DocumentTypePreferences.save(context, lst);
        }
        return lst;
    }

    public String postAddress(Address address) throws Exception {
        return super.postToString("/api/client/NewAddress", address, token);
    }

    public List<Address> getAddress(String clientId) throws Exception {
        // The path segment is the client type read from preferences at call time.
        return super.getList(
                "/api/client/Address/" + ClientPreferences.getType(context),
                new TypeToken<ArrayList<Address>>() {
         }.getType(), token);
    }

    public Boolean deleteAddress(Address address) throws Exception {
        return super.delete("/api/client/DeleteAddress", address, token);
    }

    public String postOrder(Order order) throws Exception {
        return super.postToString("/api/order", order, token);
    }

    public Boolean cancelOrder(String idOrder) throws Exception {
        // The order id travels only in the path; no body is passed to the POST helper.
        return super.post("/api/order/CancelOrder/" + idOrder, token);
    }

    public Boolean deleteOrder(String idClient, String idOrder) throws Exception {
        return super.delete("/api/order/DeleteOrder/" + idOrder, token);
    }

    public List<OrderHistory> getOrderHistory(String idUser) throws Exception {
        return super.getList("/api/order/history",
                new TypeToken<ArrayList<OrderHistory>>() {
                }.getType(), token);
    }

    public String getMinVersion(String version) throws Exception {
        // Sends the installed version as the last path segment and returns the server's reply as a
        // string.
        return super.get("/api/default/minversion/android/" + version, token);
    }

    public Order getOrder(String userId, Long idOrder) throws Exception {
        return super.get("/api/order/" + idOrder, Order.class, token);
    }

    public boolean download(String url, File destination) throws Exception {
        // The third argument is fixed to true for every download made through this class.
        return super.download(url, destination, true);
    }

    public Date getServerDate() throws Exception {
        // getToken uses this as the reference clock for token expiry, so it runs during
        // construction.
        return (Date) super.getObject("/api/default/info", Date.class, token);
    }

    public Boolean forgotPassword(String username) throws Exception {
        // The username is the whole request body, and the boolean reply is returned as is.
        return super.postBoolean("/api/client/Recover", username, token);
    }

    public Boolean validateAccount(FactorAuthentication factorAuthentication) throws Exception {
        return super.postBoolean("/api/client/validateAccount", factorAuthentication, token);
    }

    public Boolean deleteAccount(FactorAuthentication factorAuthentication) throws Exception {
        // Account deletion goes through delete2 with the factor-authentication object as its
        // payload, while deleteAddress uses delete.
        return super.delete2("/api/client/deleteaccount", factorAuthentication, token);
    }
}
