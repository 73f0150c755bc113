package app.callback;

/**
 * Callback genérico que recebe uma quantidade variável de resultados.
 */
public interface ResultHandler {
    /**
     * The number, order and types of results are set by each caller.
     */
    void onResult(Object... results);
}
