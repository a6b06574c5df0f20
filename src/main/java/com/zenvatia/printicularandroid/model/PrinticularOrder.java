/*
 * Keeps the state of one order while the user moves through the order flow: client and region, the
 * chosen print service, store, address and shipping option, the order items with their line items,
 * templates, coupon, promo and content. Selecting a region derives the print service settings from
 * the region's default pickup and delivery services. Most queries flatten the order items into
 * their line items through getAllV2LineItems and then count, filter or deduplicate them.
 * getOrderInstance turns the current selections and line items into the SDK Order to send, and
 * resetAndKeepPhotos clears checkout choices while keeping photo entries for the next order.
 */
package com.zenvatia.printicularandroid.model;

import android.content.Context;
import android.net.Uri;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.base.IAddress;
import com.galvaren.printicularsdk.model.jsonapi.base.IClient;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegion;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegionPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegionProductList;
import com.galvaren.printicularsdk.model.jsonapi.base.IColor;
import com.galvaren.printicularsdk.model.jsonapi.base.IFont;
import com.galvaren.printicularsdk.model.jsonapi.base.IPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct;
import com.galvaren.printicularsdk.model.jsonapi.base.IShippingOption;
import com.galvaren.printicularsdk.model.jsonapi.base.IStore;
import com.galvaren.printicularsdk.model.jsonapi.content.Content;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.settings.IPrintServiceSettings;
import com.zenvatia.printicularandroid.settings.PrintServiceSettings;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.ProductUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import moe.banana.jsonapi2.ArrayDocument;
import moe.banana.jsonapi2.Resource;

/**
 * A data object that holds the information for an order that is currently being processed
 * This allows the various screens of the order flow to make the data used available to others
 */
public class PrinticularOrder implements Serializable {

    /**
     * Must be set before getTemplateFonts, getTemplateTextColors or getMinimumTextSize are called,
     * as those dereference it without a check.
     */
    private IClient client;
    /**
     * Set through setSelectedRegion, which also rebuilds printServiceSettings from it.
     */
    private IClientRegion region;

    //The selected print service, address and store in the current order
    private IPrintService mPrintService;
    private IAddress mAddress;
    private IStore mStore;
    private List<IShippingOption> availableShippingMethods;
    private IShippingOption shippingMethod;

    /**
     * Changed only by setStore and cleared by resetAndKeepPhotos.
     */
    private boolean mCurrentStoreNearest = false;

    //These are the lineitems/orderitems of the current order
    private final List<OrderItem> v2OrderItems = new ArrayList<>();
    //These are the product templates that are available for use in the current order
    private List<ProductTemplate> cardProductTemplates;
    /**
     * Keyed by product code; adding templates for a code that is already present replaces its
     * earlier list rather than merging.
     */
    private HashMap<String, List<ProductTemplate>> licensedProductTemplates = new HashMap<>();
    private final HashMap<String,ProductTemplate> defaultProductTemplates = new HashMap<>();

    private String mCouponCode;
    //The currency the retailer uses
    private String mRetailerCurrency;
    //Ids of the special product categories that are available
    private Set<Integer> mAvailableSpecialCategoryIds = new HashSet<>();


    private boolean acceptTerms = true;
    private boolean receiveSms = false;

    // The payment configuration for this client
    private PaymentConfiguration paymentConfig;

    //The Content for this order
    private Content content;
    //This are the contents that show on the confirmation screen of this order
    private List<Content> confirmationContent;

    private String promoId;
    private boolean shouldShowPromoDialog;

    /**
     * The nonce stays null until generateNonce or setNonce is called.
     */
    private String nonce = null, referrer = null, referralCode = null;
    private boolean isReOrder = false;
    private String reOrderCountry = null;

    //If the client has provided a product list for this region this is the resource for it
    private List<IClientRegionProductList> clientRegionProductLists;
    private IProduct selectedProduct;
    private ProductGroup productGroup = null;

    /**
     * Null until a non-null region has been selected.
     */
    private IPrintServiceSettings printServiceSettings;
    private boolean hasLoadedPromo = false;
    /**
     * Both lists are filled together by setAvailablePrintServices from one JSON:API document.
     */
    private List<PrintService> availablePrintServices = new ArrayList<>();
    private List<Resource> availableClientPrintServices = new ArrayList<>();
    private String clickedEventLink;
    private Promo promo;

    public boolean isHasCountedPhotos() {
        return hasCountedPhotos;
    }

    public void setHasCountedPhotos(boolean hasCountedPhotos) {
        this.hasCountedPhotos = hasCountedPhotos;
    }

    private boolean hasCountedPhotos = false;

    public Map<String, List<ProductTemplate>> getLicensedProductTemplates() {
        return licensedProductTemplates;
    }

    /**
     * Stores the list under the product code, overwriting any list already kept for that code.
     */
    public void addLicensedProductTemplates(String productCode, List<ProductTemplate> licensedProductTemplates) {
        this.licensedProductTemplates.put(productCode, licensedProductTemplates);
    }

    public HashMap<String,ProductTemplate> getDefaultProductTemplates() {
        return defaultProductTemplates;
    }

    /**
     * One default template per product code; a second call for the same code replaces the first.
     */
    public void addDefaultProductTemplate(String productCode, ProductTemplate defaultTemplate) {
        this.defaultProductTemplates.put(productCode,defaultTemplate);
    }

    public List<IClientRegionProductList> getClientRegionProductLists() {
        return clientRegionProductLists;
    }

    public void setClientRegionProductLists(List<IClientRegionProductList> clientRegionProductLists) {
        this.clientRegionProductLists = clientRegionProductLists;
    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(ProductGroup productGroup) {
        this.productGroup = productGroup;
    }

    /**
     * Each call replaces the nonce with a new random UUID string, so it should be generated once
     * per order attempt and then read back through getNonce.
     */
    public void generateNonce() {
        this.nonce = UUID.randomUUID().toString();
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) { this.nonce = nonce; }

    public Set<Integer> getAvailableSpecialCategoryIds() {
        return mAvailableSpecialCategoryIds;
    }

    public IClient getClient() {
        return client;
    }

    public void setClient(IClient client) {
        this.client = client;
    }

    public IClientRegion getSelectedRegion() {
        return region;
    }

    /**
     * A null region clears the selection but leaves any earlier printServiceSettings in place. For
     * a region whose default pickup service has id "12" and that has no default delivery service,
     * the settings get pickup id 12 and delivery id null. The ids are parsed with
     * Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    public void setSelectedRegion(IClientRegion region) {

        this.region = region;

        if (region != null) {

            Integer pickupPrintServiceId = null;

            if (region.getDefaultPickupPrintService() != null
            && region.getDefaultPickupPrintService().getPrintService() != null
            && region.getDefaultPickupPrintService().getPrintService().getId() != null) {
                pickupPrintServiceId = Integer.parseInt(region.getDefaultPickupPrintService().getPrintService().getId());
            }

            Integer deliveryPrintServiceId = null;

            if (region.getDefaultDeliveryPrintService() != null
                    && region.getDefaultDeliveryPrintService().getPrintService() != null
                    && region.getDefaultDeliveryPrintService().getPrintService().getId() != null) {
                deliveryPrintServiceId = Integer.parseInt(region.getDefaultDeliveryPrintService().getPrintService().getId());
            }

            this.printServiceSettings =
                    new PrintServiceSettings(region.isSingleRetailer(),
                            region.isPickupAvailable(),
                            pickupPrintServiceId,
                            region.isDeliveryAvailable(),
                            deliveryPrintServiceId);

        }
    }

    /**
     * Returns the delivery address for the order
     *
     * @return the {@link IAddress} for delivery
     */
    public IAddress getAddress() {
        return mAddress;
    }

    public void setAddress(IAddress address) {
        mAddress = address;
    }

    /**
     * Casts the stored IPrintService, so only PrintService instances may be passed to
     * setPrintService or this throws ClassCastException.
     */
    public PrintService getPrintService() {
        return (PrintService) mPrintService;
    }


    public void setPrintService(IPrintService printService) {
        mPrintService = printService;
    }

    /**
     * Returns the store selected for the order
     *
     * @return an {@link IStore} with info about the store
     */
    public Store getStore() {
        // Same cast rule as getPrintService: a store that is not a Store instance throws
        // ClassCastException here.
        return (Store) mStore;
    }

    /**
     * Sets a store for the order
     * @param store the {@link IStore} that is chosen for pickup
     * @param isStoreNearest a flag to say if this is the store nearer the user or one that has been chosen as an alternative
     */
    public void setStore(IStore store, boolean isStoreNearest) {
        mStore = store;
        mCurrentStoreNearest = isStoreNearest;
    }

    public IProduct getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(IProduct selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    /**
     * Builds a new list on each call, following order-item order and then each item's own line
     * item order; the line items themselves are shared, so changing one changes the order.
     */
    public List<LineItem> getAllV2LineItems() {

        ArrayList<LineItem> result = new ArrayList<>();
        for (OrderItem orderItem : this.v2OrderItems) {
            result.addAll(orderItem.getLineItems());
        }

        return result;
    }

    public List<OrderItem> getV2OrderItems() {
        return v2OrderItems;
    }

    /**
     *
     * @return true if the store is the closest to the user, otherwise false
     */
    public boolean isCurrentStoreNearest() { return mCurrentStoreNearest; }

    public String getRetailerCurrency() {
        return mRetailerCurrency;
    }

    public void setRetailerCurrency(String currency) { mRetailerCurrency = currency; }

    public List<IFont> getTemplateFonts(){
            return client.getTemplateFonts();
    }

    public List<IColor> getTemplateTextColors() {
            return client.getTemplateColors();
    }

    public String getMinimumTextSize() {
            return client.getMinimumFontSize();
    }

    /**
     * Returns each distinct product code once, skipping line items without a product; because a
     * HashSet is used, the order of the codes is not defined. For line items with codes A, A and
     * B, the result holds A and B.
     */
    public List<String> getV2ProductCodeList() {

        HashSet<String> result = new HashSet<>();

        for (LineItem lineItem : getAllV2LineItems()) {
            if (lineItem.getProduct() != null) {
                result.add(lineItem.getProduct().getProductCode());
            }
        }

        return new ArrayList<>(result);
    }

    /**
     * Turns an empty code into null and stores that back. getOrderInstance reads the field
     * directly, so this normalization takes effect there only after this getter has run.
     */
    public String getCouponCode() {
        if (mCouponCode == null || mCouponCode.isEmpty()) {
            mCouponCode = null;
        }

        return mCouponCode;
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    /**
     * Checks whether any line item of the order has a product in a special category
     *
     * @return bool, true if there are any special category products
     */
    public boolean doesIncludeSpecialProducts() {
        for (OrderItem orderItem : v2OrderItems) {
            for (LineItem lineItem : orderItem.getLineItems()) {
                if (ProductUtils.INSTANCE.isSpecialCategoryProduct(lineItem.getProduct())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one line item's product is not a special category product, so a mixed order
     * is true here and in doesIncludeSpecialProducts; an empty order is false for both.
     */
    public boolean doesIncludeStandardProducts() {
        for (OrderItem orderItem : v2OrderItems) {
            for (LineItem lineItem : orderItem.getLineItems()) {
                if (!ProductUtils.INSTANCE.isSpecialCategoryProduct(lineItem.getProduct())) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getCurrentPrintServiceNameOrEmpty() {
        if (mPrintService == null) {
            return "";
        }

        return mPrintService.getName();
    }

    /**
     * True when any order item is delivery-only, that is, matches the sticker, voucher or gift
     * checks of OrderItem.
     */
    public boolean hasDeliveryOnlyProduct() {
        if (v2OrderItems != null) {
            for (OrderItem item : v2OrderItems) {
                if (item.isDeliveryOnly()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets this order object and keeps the photos to be used in the next order
     *
     * Clears the print service, address, store, coupon code and checkout states, removes the
     * product order items and unsets the products of the remaining line items
     */
    public void resetAndKeepPhotos() {
        mPrintService = null;
        mAddress = null;
        mStore = null;
        mCurrentStoreNearest = false;
        mAvailableSpecialCategoryIds = new HashSet<>();
        mCouponCode = null;

        // An explicit iterator is used so product order items can be removed while looping without
        // a ConcurrentModificationException.
        Iterator<OrderItem> iter =
                this.v2OrderItems.iterator();

        while (iter.hasNext()) {
            OrderItem orderItem = iter.next();
            // Product order items are dropped whole; all others stay with their photos but lose
            // the products of their line items.
            if (orderItem.isProductOrderItem()) {
                iter.remove();
            } else {
                for (LineItem lineItem : orderItem.getLineItems()) {
                    lineItem.setProduct(null);
                }
            }
        }
    }

    /**
     * Finds, among the selected region's client region print services, the one whose print service
     * id equals the current print service's id and returns its client print service. It returns
     * null when there is no region, service list or current print service, or no entry matches.
     */
    public IClientPrintService getClientPrintService() {
        if (region != null) {
            if (region.getClientRegionPrintServices() != null) {
                if (mPrintService != null) {
                    for(IClientRegionPrintService clientRegionPrintService : region.getClientRegionPrintServices()) {
                        if (clientRegionPrintService != null) {
                            if (clientRegionPrintService.getPrintService() != null) {
                                IPrintService printService = clientRegionPrintService.getPrintService();

                                if (printService.getId() != null && printService.getId().equals(mPrintService.getId())) {
                                    return clientRegionPrintService.getClientPrintService();
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looks up the client's own print service entries by print service id, skipping null entries
     * and entries without a print service; it returns null when there is no client, no list or no
     * match.
     */
    public IClientPrintService getClientPrintServiceForPrintService(String printServiceId) {
        if (client != null) {
            if (client.getClientPrintServices() != null) {
                for(IClientPrintService clientPrintService : client.getClientPrintServices()) {
                    if (clientPrintService != null) {
                        if (clientPrintService.getPrintService() != null) {
                            IPrintService printService = clientPrintService.getPrintService();
                            if (printService.getId() != null && printService.getId().equals(printServiceId)) {
                                return clientPrintService;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setPaymentConfig(PaymentConfiguration paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    public PaymentConfiguration getPaymentConfig() {
        return paymentConfig;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public List<Content> getConfirmationContent() {
        return confirmationContent;
    }

    public void setConfirmationContent(List<Content> confirmationContent) {
        this.confirmationContent = confirmationContent;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public boolean getHasLoadedPromo() {
        return this.hasLoadedPromo;
    }

    public void setHasLoadedPromo(boolean isLoaded) {
        this.hasLoadedPromo = isLoaded;
    }

    /**
     * Creates and keeps an empty list on first access, so callers never get null and may add to
     * the returned list directly.
     */
    public List<ProductTemplate> getCardProductTemplates() {
        if (cardProductTemplates == null) {
            cardProductTemplates = new ArrayList<>();
        }

        return cardProductTemplates;
    }


    public void setCardProductTemplates(List<ProductTemplate> cardProductTemplates) {
        this.cardProductTemplates = cardProductTemplates;
    }

    public boolean shouldShowPromoDialog() {
        return shouldShowPromoDialog;
    }

    public void setShouldShowPromoDialog(boolean shouldShowPromoDialog) {
        this.shouldShowPromoDialog = shouldShowPromoDialog;
    }
    /**
     * Sums the quantities of all line items, skipping null entries; line items with quantities 3
     * and 2 give 5.
     */
    public int getTotalQuantity() {

        int result = 0;

        for (LineItem lineItem : getAllV2LineItems()) {

            if (lineItem == null) {
                continue;
            }

            result += lineItem.getQuantity();
        }

        return result;
    }

    /**
     * Returns how far the total exceeds the current print service's limit, which is negative when
     * under it. A limit of 4 with a total of 5 gives 1, and a limit of 10 with a total of 5 gives
     * -5. A missing print service or a null, zero or negative limit gives 0.
     */
    public int getExcessOfTotalQuantity() {

        if (mPrintService != null) {

            Integer printQuantityLimit = mPrintService.getPrintQuantityLimit();

            if (printQuantityLimit == null) {
                printQuantityLimit = 0;
            }

            if (printQuantityLimit > 0) {
                return getTotalQuantity() - printQuantityLimit;
            } else {
                return 0;
            }
        }

        return 0;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public IShippingOption getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(IShippingOption shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public List<IShippingOption> getAvailableShippingMethods() {
        return availableShippingMethods;
    }

    public void setAvailableShippingMethods(List<IShippingOption> shippingOptions) {
        availableShippingMethods = shippingOptions;
    }

    public boolean doesAcceptTerms() {
        return acceptTerms;
    }

    public void setAcceptTerms(boolean acceptTerms) {
        this.acceptTerms = acceptTerms;
    }

    public boolean doesReceiveSms() {
        return receiveSms;
    }

    public void setReceiveSms(boolean receiveSms) {
        this.receiveSms = receiveSms;
    }

    public boolean isReOrder() { return this.isReOrder; }

    public void setReOrder(boolean isReOrder) { this.isReOrder = isReOrder; }

    public String getReOrderCountry() { return this.reOrderCountry; }

    public void setReOrderCountry(String reOrderCountry) { this.reOrderCountry = reOrderCountry; }

    public IPrintServiceSettings getPrintServiceSettings() {
        return printServiceSettings;
    }

    /**
     * Returns the same live list as getV2OrderItems.
     */
    public List<OrderItem> getOrderItems() {
        return v2OrderItems;
    }

    /**
     * Same result as getAllV2LineItems.
     */
    public List<LineItem> getAllLineItems() {
        return getAllV2LineItems();
    }

    /**
     * The print services of the user's country among those set.
     */
    public List<PrintService> getAvailablePrintServices(Context context) {
        // Keeps only the services whose id matches, as a string, the preferred pickup or the
        // delivery print service id of the current country's default settings. With a pickup id of
        // 7, the service with id "7" is kept. Every service here must have a non-null id, since
        // equals is called on it.
        IPrintServiceSettings settings = GeneralUtils.getCurrentCountry(context).getDefaultPrintServiceSettings();
        List<PrintService> result = new ArrayList<>();
        for (PrintService printService : availablePrintServices) {
            String id = printService.getId();
            if (id.equals(String.valueOf(settings.getPreferredPickupPrintServiceId()))
                    || id.equals(String.valueOf(settings.getDeliveryPrintServiceId()))) {
                result.add(printService);
            }
        }
        return result;
    }

    public void setAvailablePrintServices(ArrayDocument<PrintService> printServices) {
        // Both lists are new ArrayList copies: the document's primary print services go into one,
        // and its included resources go into the other.
        availablePrintServices = new ArrayList<>(printServices);
        availableClientPrintServices = new ArrayList<>(printServices.getIncluded());
    }

    public List<Resource> getAvailableClientPrintServices() {
        return availableClientPrintServices;
    }

    /**
     * Returns an empty string rather than null when no print service is chosen.
     */
    public String getCurrentPrintServiceIdOrEmpty() {
        return mPrintService == null ? "" : mPrintService.getId();
    }

    public void setClickedEventLink(Uri link) {
        // Stores the link's string form; a null link clears the stored value.
        clickedEventLink = link == null ? null : link.toString();
    }

    public Promo getPromo() {
        return promo;
    }

    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    /**
     * The ids of the products in the order, each once.
     */
    public String[] getProductIdArray() {
        // A LinkedHashSet drops repeated ids while keeping first-seen order, so products P1, P2,
        // P1 give P1 then P2. Line items without a product are skipped.
        Set<String> ids = new LinkedHashSet<>();
        for (LineItem lineItem : getAllLineItems()) {
            if (lineItem.getProduct() != null) {
                ids.add(lineItem.getProduct().getId());
            }
        }
        return ids.toArray(new String[0]);
    }

    /**
     * The order to send: its print service, store, contact details and address, coupon, and a line
     * item per product with its quantity and, withImages, the registered image of its photo. The
     * last flag is false at every call and changes nothing.
     */
    public Order getOrderInstance(String currency, boolean withImages, boolean unused) {
        // The currency comes from the argument, not from mRetailerCurrency.
        Order order = new Order();
        order.setCurrency(currency);
        order.setCouponCode(mCouponCode);
        order.setPrintService(mPrintService);
        order.setStore(mStore);
        order.setAddress(mAddress);
        List<com.galvaren.printicularsdk.model.jsonapi.LineItem> lineItems = new ArrayList<>();
        for (LineItem lineItem : getAllLineItems()) {
            // Line items without a product are left out of the order, so after resetAndKeepPhotos
            // only line items given a product again are sent.
            if (lineItem.getProduct() != null) {
                com.galvaren.printicularsdk.model.jsonapi.LineItem item = new com.galvaren.printicularsdk.model.jsonapi.LineItem();
                item.setProduct(lineItem.getProduct());
                item.setQuantity(lineItem.getQuantity());
                // The image is attached only when requested and present; otherwise the SDK line
                // item carries just the product and quantity.
                if (withImages && lineItem.getImage() != null) {
                    item.setImages(Collections.singletonList(lineItem.getImage()));
                }
                lineItems.add(item);
            }
        }
        order.setLineItems(lineItems);
        return order;
    }
}
