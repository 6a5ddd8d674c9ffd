package ad.nugg.android;

/**
 * One article of a UT request, sent as "products[data]=aida,ttl".
 */
public class UTProduct {
    private final Integer price;
    private final Integer quantity;
    private final String id;

    /**
     * @param price    The article price, or null for none.
     * @param quantity The article quantity, or -1 (or null) for none.
     * @param id       The article ID.
     */
    public UTProduct(Integer price, Integer quantity, String id) {
        this.price = price;
        this.quantity = quantity;
        this.id = id;
    }

    public String getData() {
        return id;
    }

    /**
     * The quantity; -1 when there is none.
     */
    public int getAIDA() {
        return quantity == null ? -1 : quantity;
    }

    /**
     * The price; null when there is none.
     */
    public Integer getTtl() {
        return price;
    }
}
