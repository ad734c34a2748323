/*
 * Reads a price element into a Price: value as a double, currency through getsafe, and modtime
 * only when that attribute exists.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Price;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;

public class DataPrice {
    public static Price getPrice(TPSElement t) {
        Price p = new Price();
        p.setValue(tpsdouble.get(t, "value"));
        p.setCurrency(tpsstr.getsafe(t, "currency"));
        if (t.hasAttr("modtime"))
            p.setUpdatedTime(tpslong.get(t, "modtime"));

        return p;
    }
}
