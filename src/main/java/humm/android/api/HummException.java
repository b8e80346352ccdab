package humm.android.api;

/**
 * Clase que hereda de la clase Exception por lo que solo es una excepción que
 * tiene como parametro un mensaje como string para indicar lo sucedido.
 */

public class HummException extends Exception {

    /**
     * Checked exception, so callers must catch or declare it; it carries only the message.
     */
    public HummException(String msg){
        super(msg);
    }

}
