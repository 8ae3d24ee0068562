/*
 * Stand-in for CoinsEngine's currency manager: the currencies that exist, in the order they were
 * first named.
 */
package su.nightexpress.coinsengine.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.HookedPlugins;

public final class CurrencyManager {

    CurrencyManager() {
    }

    public Collection<Currency> getCurrencies() {
        List<Currency> currencies = new ArrayList<>();
        for (String id : HookedPlugins.current().getCurrencyIds()) {
            currencies.add(new Currency(id));
        }
        return currencies;
    }
}
