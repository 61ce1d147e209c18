package com.cyvivia.project.fitsmart.utils.webservice;

/**
 * Every endpoint except the version check is built by appending a path to BaseUrl. BaseUrl and the
 * version check are both built from Host, the backend's one address setting.
 */
public class Const {

    /**
     * Read once, when this class loads: the system property fitsmart.host, if set, replaces the default.
     */
    public static final String Host = System.getProperty("fitsmart.host", "https://app-backend.example");

    /**
     * The trailing slash lets each endpoint path be appended without a leading one.
     */
    public static final String BaseUrl = Host + "/api/v1/";

    public static final String URL_Authentication = BaseUrl + "register";
    public static final String URL_Faq = BaseUrl + "faqs/";
    public static final String URL_Setting = BaseUrl + "setting";
    public static final String URL_CommentList = BaseUrl + "comments/";
    public static final String URL_CommentNew = BaseUrl + "comments/store";
    public static final String URL_CommentLike = BaseUrl + "comments/like";
    public static final String URL_Goals = BaseUrl + "plans";
    public static final String URL_BuyFit = BaseUrl + "section-user/store";
    /**
     * This has the same value as URL_FitList, and the two must be edited separately.
     */
    public static final String URL_Diet = BaseUrl + "sections/";
    public static final String URL_News = BaseUrl + "posts";
    public static final String URL_NewsDetails = BaseUrl + "posts/";
    /**
     * This has the same value as URL_EducationDetails.
     */
    public static final String URL_Education = BaseUrl + "educations/";
    public static final String URL_EducationCategory = BaseUrl + "categories";
    public static final String URL_BuyEducation = BaseUrl + "education/buy";
    public static final String URL_SendSetting = BaseUrl + "user/update";
    public static final String URL_Notification = BaseUrl + "messages";
    public static final String URL_UserDetails = BaseUrl + "user/";
    public static final String URL_EducationDetails = BaseUrl + "educations/";
    public static final String URL_Transactions = BaseUrl + "payments";
    public static final String URL_RequestPayment = BaseUrl + "payments/request";
    public static final String URL_UserFaq = BaseUrl + "user/faqs/";
    public static final String URL_AddFaq = BaseUrl + "faqs/store";
    public static final String URL_DietContent = BaseUrl + "contents/";
    public static final String URL_UserGoals = BaseUrl + "user/plans";
    public static final String URL_FitList = BaseUrl + "sections/";
    /**
     * This lies outside api/v1, so it is built from Host rather than BaseUrl. Changing Host moves
     * it along with every other endpoint.
     */
    public static final String URL_CheckVersion = Host + "/api/check/version";


}
