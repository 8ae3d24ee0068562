/*
 * Stand-in for a CoinsEngine currency, known by its id.
 */
package su.nightexpress.coinsengine.api;

public final class Currency {

    private final String id;

    Currency(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
