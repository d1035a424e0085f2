package com.ralsatia.app.ViewModels;

import androidx.lifecycle.ViewModel;

/**
 * State of the main screen that must survive its recreation (rotation, theme change): whether the
 * promotions dialog and the account type picker were already shown.
 */
public class MainViewModel extends ViewModel {

    /**
     * Both flags start false. They live only as long as the ViewModel, so a process death resets
     * them.
     */
    private boolean promotionDisplayed = false;
    private boolean typeFirstTime = false;

    public boolean getPromotionDisplayed() {
        return promotionDisplayed;
    }

    public void setPromotionDisplayed(boolean promotionDisplayed) {
        this.promotionDisplayed = promotionDisplayed;
    }

    public boolean getTypeFirstTime() {
        return typeFirstTime;
    }

    public void setTypeFirstTime(boolean typeFirstTime) {
        this.typeFirstTime = typeFirstTime;
    }
}
