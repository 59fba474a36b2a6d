package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the in-app billing helper's Inventory: always empty. */
public class Inventory {
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>();
    }
}
