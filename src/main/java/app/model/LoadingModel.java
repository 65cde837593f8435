/*
 * Footer state made of two flags that both start false and are set independently. Nothing here
 * keeps them exclusive. toString prints both unquoted, e.g. 'loading':true,'error':false.
 */
package app.model;

/**
 * The paging footer: loading shows the spinner, error shows the retry row.
 */
public class LoadingModel extends BaseModel {
    private boolean loading;
    private boolean error;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "LoadingModel{'id':" + id + ",'loading':" + loading + ",'error':" + error + "}";
    }
}
