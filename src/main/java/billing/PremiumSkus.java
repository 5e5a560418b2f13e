/*
 * Holds six premium product ID strings and an empty array as constant lists.
 */
package billing;

public class PremiumSkus {

    public static final String[] premiumSkuList = new String[] {
            "nc.premium.coke",
            "nc.premium.coffee",
            "nc.premium.beer",
            "nc.premium.toast",
            "nc.premium.pizza",
            "nc.premium.dinner",
    };
    public static final String[] emptySkuList = new String[]{};
}
