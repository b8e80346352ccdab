package humm.android.api;

/**
 * Interface que se utilizan cuando se necesita que haya un callback para cuando
 * terminó de las respectivas llamadas de estado a la API de Humm.
 */
public interface OnActionFinishedListener {

    /**
     * The response type depends on the call, so each listener casts it itself.
     */
    public void actionFinished(Object response);

    public void onError(Exception e);
}
