/*
 * Holds every server address the app calls, as static strings built once from a base host. host
 * comes from the jobvakil.server system property and falls back to the default shown. Most API
 * scripts hang off rootUrl under a versioned path. Images, static pages, the APK, the version
 * check and the payment page hang off host directly. The fields are public and not final, but each
 * derived string is concatenated only once, when the class initializes.
 */
package afb.expco.job.vakil.classes;

public class URLs {
    /**
     * The property must be set before this class loads. It should have no trailing slash, because
     * every path appended here starts with one.
     */
    static String host = System.getProperty("jobvakil.server", "https://www.vendor-site.example");
   /**
    * Static fields initialize in text order, so rootUrl must stay below host and above every field
    * built from it. Reassigning host or rootUrl later does not change the strings already built
    * from them.
    */
   public static String rootUrl = host + "/android/job.vakil/v1.5.49/";
    public static  String imagesUrl=host + "/android/job.vakil/images/";
    public static String app_download_link=host + "/files/apk/vakil.apk";
    /**
     * Example: signUpUrl is host followed by /android/job.vakil/v1.5.49/signup/signup.php.
     */
    public static String signUpUrl=rootUrl+"signup/signup.php";
    public static String checkLoginUrl=rootUrl+"signup/check.php";
    public static String forgotUrl=rootUrl+"signup/forgot.php";
    public static String signInUrl=rootUrl+"signup/login.php";
    public static String changePassUrl=rootUrl+"signup/changepass.php";
    public static String signOutUrl=rootUrl+"signup/logout.php";
    public static String changefield=rootUrl+"manage/changefield.php";
    public static String shopping=rootUrl+"shop.php";
    public static String contact_add=rootUrl+"contact_add.php";
    public static String contact_delete=rootUrl+"contact_delete.php";
    public static String prices_url=rootUrl+"prices.php";
    public static String taerefe_url=rootUrl+"show_prices.php";
    public static String show_transcations=rootUrl+"get_transactions.php";
    public static String ability_update=rootUrl+"ability_update.php";
    public static String temp_readallfields=rootUrl+"temp_readallfields.php";
    public static String temp_readallgroups=rootUrl+"temp_readallgroups.php";
    public static String temp_readallquals=rootUrl+"temp_readallquals.php";
    public static String manage_messages=rootUrl+"manage/messagessent.php";
    /**
     * This and the other host-based paths skip rootUrl, so they keep the same address when
     * rootUrl's version segment changes.
     */
    public static String rules=host + "/android/job.vakil/files/rules.htm";
    public static String guide_usage=host + "/android/job.vakil/files/guide_usage.htm";
    public static String guide_base=host + "/android/job.vakil/files/guide_base.htm";
    public static String images_blank_user=host + "/android/job.vakil/images/blank_user.png";
    public static String images_message_empty=host + "/android/job.vakil/images/blank_user.png";
    public static String signUp_Confirm=rootUrl+"signup/confirm.php";
    public static String check_app_version=host + "/android/job.vakil/check_lowestversion.php";

    /**
     * The entries from here to shopping_success all share rootUrl and differ only in the script
     * path after it.
     */
    public static String show_news=rootUrl+"news.php";
    public static String search_experts=rootUrl+"search_experts.php";
    public static String expert_supports=rootUrl+"expert_supports.php";
    public static String manage_photos=rootUrl+"manage/photos.php";
    public static String manage_supports=rootUrl+"manage/supports.php";
    public static String manage_experts=rootUrl+"manage/experts.php";
    public static String view_expert=rootUrl+"view_expert.php";

    public static String update_expert=rootUrl+"update_expert.php";
    public static String upload_image=rootUrl+"uploadimage.php";
    public static String upload_image_profile=rootUrl+"uploadimage_profile.php";
    public static String random_expert=rootUrl+"random_expert.php";
    public static String show_experts=rootUrl+"show_experts.php";
    public static String show_messages=rootUrl+"show_messages.php";
    public static String send_message=rootUrl+"message_add.php";
    public static String tools=rootUrl+"tools.php";
    public static String tool_gold=rootUrl+"tool_gold.php";
    public static String tool_bource=rootUrl+"tool_bource.php";
    public static String tool_currency=rootUrl+"tool_currency.php";
    public static String expert_publishing=rootUrl+"expert_publishing.php";
    public static String homepage=rootUrl+"homepage.php";
    public static String vip_kanoon=rootUrl+"kanoon_vip.php";
    public static String vip_markaz=rootUrl+"markaz_vip.php";
    public static String vip_all=rootUrl+"vip_all.php";
    public static String support_view=rootUrl+"support_view.php";
    public static String support_add=rootUrl+"support_add.php";
    public static String support_send=rootUrl+"support_send.php";
    public static String shopping_success=rootUrl+"shopping_success.php";
    public static String transcation_add=rootUrl+"trans_add.php";
    /**
     * Like check_app_version, the payment page is reached through host rather than rootUrl.
     */
    public static String payUrl=host + "/android/job.vakil/pay.php";

}
