package com.ralsatia.app.util;

/**
 * Esta clase se encarga de arrojar un Resultado
 * @param <T> La Clase a difundir los resultados
 */
public abstract class Result<T> {

    /**
     * Estado Exitoso
     *
     * @param <T> El Tipo de resultado exitoso
     */
    public static final class Success<T> extends Result<T> {

        /**
         * Public and mutable, and may hold null.
         */
        public T data;

        /**
         * Contrsutor
         * @param data Tipo de Data
         */
        public Success(T data) {
            this.data = data;
        }
    }


    /**
     * Estado Fallido
     *
     * @param <T> El Tipo de resultado de Error
     */
    public static final class Error<T> extends Result<T> {

        /**
         * Stored as given, which may be null.
         */
        public Exception exception;

        /**
         * Contrsutor
         * @param exception Tipo de Excepcion
         */
        public Error(Exception exception) {
            this.exception = exception;
        }
    }


    /**
     * Interfaz con en Callback que devuelve un Objeto Booleano
     */
    public interface ResultBooleanCallback {

        /**
         * Metodo Coompletar
         *
         * @param exitoso verdadero o falso
         */
        void onComplete(Boolean exitoso);
    }


    /**
     * Interfaz con en Callback que devuelve un Objeto String
     */
    public interface ResultStringCallback {

        /**
         * Metodo Coompletar
         *
         * @param exitoso Cadena de texto a retornar
         */
        void onComplete(String exitoso);
    }

    /**
     * The private constructor means only the nested Success and Error can extend Result. Callers
     * can therefore tell outcomes apart with instanceof.
     */
    private Result() {
    }
}
