/*
 * Shared row model for several lists. Each constructor fills only the fields one kind of row
 * needs, such as transactions (amount, state, type, date), rated entries, question and answer
 * pairs, or priced items with a URL. Fields a constructor does not set keep Java defaults, null
 * for strings and 0 for ints, and the getters return them unchanged. Callers should read only the
 * fields that their chosen constructor sets.
 */
package com.cyvivia.project.fitsmart.utils;

public class ItemList {
    private int id, rate, like, dislike, price, views;
    private String name, title, view, user_like, date, status, url, type, details;

    /**
     * Transaction form. amount and statePayment are fields declared further down;
     * TransactionsAdapter reads them along with type and date.
     */
    public ItemList(int id, int amount, int statePayment, String type, String date) {
        this.id = id;
        this.amount = amount;
        this.statePayment = statePayment;
        this.type = type;
        this.date = date;
    }

    public ItemList(int id, String name, int rate, String date, String view, int like, int dislike, String user_like) {
        this.id = id;
        this.name = name;
        this.rate = rate;
        this.view = view;
        this.like = like;
        this.dislike = dislike;
        this.date = date;
        this.user_like = user_like;
    }

    public ItemList(String name, int rate, String date, String view) {
        this.name = name;
        this.rate = rate;
        this.date = date;
        this.view = view;
    }

    /**
     * Question form, read by both question adapters: title is the question and details is the
     * answer.
     */
    public ItemList(int id, String title, String details) {
        this.id = id;
        this.title = title;
        this.details = details;
    }

    public ItemList(int id, String title, String status, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.status = status;
    }

    // status doubles as the type here
    public ItemList(int id, String title, String status, String url, int price, String details) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.status = status;
        this.type = status;
        this.price = price;
        this.details = details;
    }

    /**
     * Unlike the six-argument form, type and status are stored separately here. type comes before
     * status in the argument list, so swapping the two still compiles but mixes up their values.
     */
    public ItemList(int id, String title, String type, String status, String url, int price, String details, int views) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.status = status;
        this.type = type;
        this.price = price;
        this.details = details;
        this.views = views;
    }

    public ItemList(int id, String title) {
        this.id = id;
        this.title = title;
    }


    // transaction data
    private int amount, statePayment;

    // getters

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getRate() {
        return rate;
    }

    public String getView() {
        return view;
    }

    public int getLike() {
        return like;
    }

    public int getDislike() {
        return dislike;
    }

    public int getPrice() {
        return price;
    }

    public String getUserLike() {
        return user_like;
    }

    public int getAmount() {
        return amount;
    }

    public int getStatePayment() {
        return statePayment;
    }

    public int getViews() {
        return views;
    }
}
