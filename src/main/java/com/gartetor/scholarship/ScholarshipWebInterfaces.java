/*
 * Holds the HTTP endpoint templates the app uses for book, journal, newspaper, chapter, thesis,
 * video and account requests, as public mutable static strings. Most templates are built by
 * joining a host field to a path. Java evaluates those joins once, when the class initializes, so
 * changing a host field afterwards leaves the built templates unchanged. resetInterfaces switches
 * hosts: it stores seven new hosts and rebuilds the host-dependent templates from them.
 * Placeholders use String.format syntax, so callers fill each %s and %d before sending, and
 * several templates end with an open parameter that is completed by appending.
 */
package com.gartetor.scholarship;

/**
 * Every member is static and there is no instance state. Every field is public, and all except
 * URL_HOT_BOOK and the three classify ids can be reassigned from any code.
 */
public class ScholarshipWebInterfaces {
    public static String DOMAIN = "m.alpha.example";
    public static String BOOK_DOMAIN = "book.m.alpha.example";
    public static String ENG_DOMAIN = "eng.m.alpha.example";
    public static String JOUR_DOMAIN = "jour.m.alpha.example";
    public static String NP_DOMAIN = "newspaper.m.alpha.example";
    public static String QW_DOMAIN = "qw.m.alpha.example";
    public static String WAP_DOMAIN = "mc.m.alpha.example";

    /**
     * This shared path segment is never reassigned by resetInterfaces, so rebuilt templates keep
     * the value set here.
     */
    public static String MOBILE_JSON_PATH = "/views/specific/mobilejson";
    /**
     * sw is filled by %s, and the URL ends with an empty p.pageNum, so the page number is appended
     * after formatting. The host is fixed and resetInterfaces does not touch either search URL.
     */
    public static String NEWS_SEARCH_URL = "http://dx.beta.example:8181/news/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
    public static String WEBPAGE_SEARCH_URL = "http://dx.beta.example:8181/webpage/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";

    /**
     * The start and end parameters are left empty. The field is final, so a reset cannot change
     * it.
     */
    public static final String URL_HOT_BOOK = "http://m.alpha.example/apis/ird/reco.jspx?channel=book&start=&end=";

    /**
     * These are compile-time int constants, so the compiler inlines them into any code that uses
     * them, and resetInterfaces cannot alter them.
     */
    public static final int BOOK_CLASSIFY_ID = 1;
    public static final int JOURNAL_CLASSIFY_ID = 12;
    public static final int NEWSPAPER_CLASSIFY_ID = 24;
    /**
     * The format arguments come in this order: searchDomain (%s), classifyId (%d), the value
     * inside formula (%s), then sw (%s). Each %% becomes a single % after String.format, so
     * formula reaches the server still percent-encoded. searchNum is left empty for appending.
     */
    public static String SEARCH_HISTORY_URL = "http://"
            + WAP_DOMAIN
            + "/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";

    /**
     * These copies of the three content hosts are captured at class init. A host change does not
     * reach them on its own, which is why resetInterfaces reassigns them along with the hosts.
     */
    public static String BOOK_URL_DOMAIN = BOOK_DOMAIN;
    public static String JOURNAL_URL_DOMAIN = JOUR_DOMAIN;
    public static String NEWSPAPER_URL_DOMAIN = NP_DOMAIN;

    public static String BOOK_SEARCH_REQUEST_URL_SORT = "http://"
            + BOOK_DOMAIN
            + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";

    /**
     * This query fragment starts with &, so it is appended to an existing query rather than
     * formatted. It sets a page size of 24.
     */
    public static String PER_PAGE_SIZE = "&jpagesize=24";

    public static String URL_BOOK_CATE = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/bookclassifybyjson.jsp";
    /**
     * Takes the category id as %s and the page as %d. Unlike the templates ending in Pages=, the
     * page here is a format argument, not appended text.
     */
    public static String URL_BOOK_CATE_DETAIL = "http://"
            + BOOK_DOMAIN
            + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";

    /**
     * Although deprecated, it is still rebuilt by resetInterfaces, and it is built on the book
     * host despite its journal channel.
     */
    @Deprecated
    public static String JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://"
            + BOOK_DOMAIN
            + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";
    /**
     * The host is fixed and only schoolid (%d) is filled. resetInterfaces reassigns this same
     * literal, so the parameters never affect it.
     */
    public static String URL_HOT_JOURNAL = "http://m.gamma.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
    public static String JOURNAL_INFO_REQUEST_URL = "http://"
            + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searJourInfobydxid.jsp?dxNumber=%s";
    public static String JOURNAL_DETAIL_FOREIGN = "http://"
            + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
    public static String JOURNAL_DETAIL_CHINESE = "http://"
            + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchjourdetailbyjson.jsp?dxNumber=%s&d=%s";
    public static String URL_JOURNAL_CATE = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH
            + "/jourclassifybyjson.jsp";
    /**
     * The two category-detail templates differ only in choren, 0 here and 1 in the foreign
     * variant, and both use the English host.
     */
    public static String URL_JOURNAL_CATE_DETAIL = "http://"
            + ENG_DOMAIN
            + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
    public static String URL_JOURNAL_CATE_DETAIL_FOREIGN = "http://"
            + ENG_DOMAIN
            + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
    /**
     * Takes three arguments: the magazine id as %s, then page and unit id as %d. Passing a String
     * to a %d slot makes String.format throw IllegalFormatConversionException.
     */
    public static String URL_JOURNAL_INFO = "http://" + JOUR_DOMAIN
            + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
    public static String URL_JOURNAL_INFO_FOREIGN = "http://"
            + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";
    /**
     * The host is fixed and the template ends with url=, so the target is appended directly.
     * resetInterfaces does not rebuild it.
     */
    public static String PROTOCOL_READ_ABSTRACT_EPUB_URL = "http://m.gamma.example/mobilelibraryactions?action=read_abstract&url=";

    public static String URL_JOURNAL_YEAR = "http://"
            + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s";

    public static String URL_JOURNAL_YEAR_FOREIGN = "http://"
            + ENG_DOMAIN
            + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
    public static String URL_JOURNAL_QIHAO = "http://"
            + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s&year=%s";
    public static String URL_JOURNAL_QIHAO_FOREIGN = "http://"
            + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchFMagYearByJson.jsp?magid=%s&year=%s";
    public static String URL_JOURNAL_YEAR_QI_INFOR = "http://"
            + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
    public static String URL_JOURNAL_FOREIGN_YEAR_QI_INFOR = "http://"
            + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";


    /**
     * Paging uses Page= here, not Pages=, and CHAPTER_PER_PAGE_SIZE is a separate &-prefixed
     * fragment that sets ps to 50.
     */
    public static String URL_SEARCH_CHAPTER = "http://"
            + QW_DOMAIN
            + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";

    public static String CHAPTER_PER_PAGE_SIZE = "&ps=50";

    /**
     * All four video templates use a fixed host, and resetInterfaces rebuilds none of them.
     * URL_HOST_VIDEO needs an int count, while the search and category ones take a %s string.
     */
    public static String URL_SEARCH_VIDEO = "http://www.delta.example/ipad/getdata.aspx?action=searchtopic&kw=%s";
    public static String URL_VIDEO_CATE = "http://www.delta.example/ipad/getdata.aspx?action=cate&u=&type=1";
    public static String URL_VIDEO_CATE_DETAIL =
            "http://www.delta.example/ipad/getdata.aspx?action=searchtopic&cate=%s&count=10";
    public static String URL_HOST_VIDEO = "http://www.delta.example/ipad/getdata.aspx?action=hot&page=1&count=%d&u=&type=2";

    /**
     * Takes five format arguments: sw and allsw as %s, Field and isort as %d, and bCon as %s.
     * ecode=gbk is fixed in the text.
     */
    public static String URL_SEARCH_NEWSPAPER = "http://"
            + NP_DOMAIN
            + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s&Pages=";

    public static String URL_HOT_NEWSPAPER = "http://m.gamma.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
    public static String URL_NEWSPAPER_CATE = "http://" + NP_DOMAIN + MOBILE_JSON_PATH
            + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";
    public static String URL_NEWSPAPER_INFO = "http://" + NP_DOMAIN + MOBILE_JSON_PATH
            + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
    public static String NP_DATE_BASE_URL = "http://" + NP_DOMAIN + MOBILE_JSON_PATH
            + "/searchNpDatebyjson.jsp?npid=%s";
    /**
     * The date is written as %d.%02d.%02d, so an argument of 3 in either zero-padded slot renders
     * as 03. The arguments are the newspaper id, then three ints.
     */
    public static String NP_DATA_LIST_URL = "http://"
            + NP_DOMAIN
            + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";

    public static String URL_SEARCH_THESIS = "http://"
            + BOOK_DOMAIN
            + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";

    /**
     * These action links point at a fixed host and are not rebuilt by resetInterfaces. Those
     * ending in = take a value appended directly, and PROTOCOL_LOG_OUT_URL is a relative path with
     * no host.
     */
    public static String PROTOCOL_LOCAL_BOOK_URL = "http://m.gamma.example/mobilelibraryactions?action=local_book_shelf";
    public static String PROTOCOL_LOG_OUT_URL = "logout.jspx?backurl=/component/blank.jsp";
    public static String PROTOCOL_BROWSE_HISTORY_URL = "http://m.gamma.example/mobilelibraryactions?action=browse_history";
    public static String PROTOCOL_SEARCH_HISTORY_URL = "http://m.gamma.example/mobilelibraryactions?action=search_history";
    public static String PROTOCOL_READ_URL = "http://m.gamma.example/mobilelibraryactions?action=read";
    public static String PROTOCOL_READ_ABSTRACT_URL = "http://m.gamma.example/mobilelibraryactions?action=read_abstract&param";
    public static String PROTOCOL_DOWNLOAD_URL = "http://m.gamma.example/mobilelibraryactions?action=download";
    public static String PROTOCOL_PIC_READ_FLAG = "shownv=false";
    public static String PROTOCOL_BOOK_READ_URL = "http://m.gamma.example/mobilelibraryactions?action=read&readurl=";
    public static String PROTOCOL_DOCUMENT_TRANSMIT_URL = "http://m.gamma.example/mobilelibraryactions?action=document_transmit";
    public static String PROTOCOL_BOOK_DOWNLOAD_URL = "http://m.gamma.example/mobilelibraryactions?action=download&downurl=";

    /**
     * Ends with ? so query parameters are appended. BOOK_COLLECTED_URL has the same shape, and
     * both are rebuilt on a reset.
     */
    public static String BOOK_DETAIL_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchbookforiphone.jsp?";
    public static String BOOK_DETAIL_URL_FOREIGN = "http://"
            + ENG_DOMAIN + MOBILE_JSON_PATH + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";

    /**
     * Both transmit endpoints use a fixed host, end with ? for appended parameters, and are not
     * rebuilt by resetInterfaces.
     */
    public static String BOOK_DOCUMENT_TRANSMIT_REQUEST_URL = "http://www.epsilon.example/booksubmit.do?";
    public static String JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL = "http://www.epsilon.example/magsubmit.do?";
    public static String BOOK_REVIEW_URL =
            "http://"
                    + WAP_DOMAIN
                    + "/api/note/comment/addCommentAPI.jspx?dxid=%s&title=%s&detail=%s";
    public static String BOOK_COLLECTED_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchothergc.jsp?";
    /**
     * Formatted with the start and end pages as %s and an int for fbf.mulutag. It begins with &,
     * so it joins a query that already has a ?.
     */
    public static String pagesParam = "&stpage=%s&etpage=%s&fbf.mulutag=%d";

    /**
     * Takes two string arguments, sw and gcdomain. Field=4 and Sort=3 are fixed in the text.
     */
    public static String ISBN_SEARCH_BASE_URL = "http://"
            + BOOK_DOMAIN
            + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

    public static String PERSONAL_CENTER_URL =
            "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";    //查看图书馆关联id

    /**
     * Of these four search templates, only the Chinese journal one takes an argument, the unit id
     * as %d. The others carry no placeholders, and search terms are added by appending.
     */
    public static String URL_SEARCH_BOOK_CHINESE = "http://" + BOOK_DOMAIN
            + "/search?channel=search&json=mjson&searchtype=1";
    public static String URL_SEARCH_BOOK_FOREIGN = "http://" + ENG_DOMAIN
            + "/searchFBook?channel=searchFBook&json=mjson";
    public static String URL_SEARCH_JOURNAL_CHINESE = "http://"
            + JOUR_DOMAIN
            + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";
    public static String URL_SEARCH_JOURNAL_FOREIGN =
            "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson";

    /**
     * Not rebuilt by resetInterfaces, so it keeps the book host from class init. It takes
     * dxNumber, unitid and enc as %s strings.
     */
    public static String BOOK_DOWNLOAD_URL =
            "http://"
                    + BOOK_DOMAIN
                    + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";

    /**
     * Also left out of resetInterfaces, so it keeps the WAP host from class init. It takes four
     * string arguments in the order body, email, phone, name.
     */
    public static String FEEDBACK_URL =
            "http://" + WAP_DOMAIN + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

    /**
     * The parameters shadow the static fields of the same names, which is why every assignment is
     * qualified with the class name. Inside the joins, the bare names read the parameters, so
     * statement order does not change the result. Arguments are not checked, and joining a null
     * host yields the text "null" in every URL built from it. Templates not assigned here keep the
     * values they had before the call.
     */
    public static void resetInterfaces(String DOMAIN, String BOOK_DOMAIN, String ENG_DOMAIN,
                                       String JOUR_DOMAIN, String NP_DOMAIN, String QW_DOMAIN,
                                       String WAP_DOMAIN) {
        ScholarshipWebInterfaces.DOMAIN = DOMAIN;
        ScholarshipWebInterfaces.BOOK_DOMAIN = BOOK_DOMAIN;
        ScholarshipWebInterfaces.ENG_DOMAIN = ENG_DOMAIN;
        ScholarshipWebInterfaces.JOUR_DOMAIN = JOUR_DOMAIN;
        ScholarshipWebInterfaces.NP_DOMAIN = NP_DOMAIN;
        ScholarshipWebInterfaces.QW_DOMAIN = QW_DOMAIN;
        ScholarshipWebInterfaces.WAP_DOMAIN = WAP_DOMAIN;

        // Rebuilt with the same four format slots and %% escapes as the field initializer, split
        // across joined strings.
        ScholarshipWebInterfaces.SEARCH_HISTORY_URL = "http://"
                + WAP_DOMAIN
                + "/api/hisfav/search/addSearch.jspx?"
                + "searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&"
                + "sw=%s&ec=gbk&searchNum=";

        // These must be reassigned here, because their initializers copied the old hosts by value.
        ScholarshipWebInterfaces.BOOK_URL_DOMAIN = BOOK_DOMAIN;
        ScholarshipWebInterfaces.JOURNAL_URL_DOMAIN = JOUR_DOMAIN;
        ScholarshipWebInterfaces.NEWSPAPER_URL_DOMAIN = NP_DOMAIN;
        ScholarshipWebInterfaces.BOOK_SEARCH_REQUEST_URL_SORT = "http://"
                + BOOK_DOMAIN
                + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";

        ScholarshipWebInterfaces.BOOK_DETAIL_URL =
                "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchbookforiphone.jsp?";
        ScholarshipWebInterfaces.BOOK_DETAIL_URL_FOREIGN =
                "http://" + ENG_DOMAIN + MOBILE_JSON_PATH
                        + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";
        ScholarshipWebInterfaces.URL_BOOK_CATE =
                "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/bookclassifybyjson.jsp";
        ScholarshipWebInterfaces.URL_BOOK_CATE_DETAIL = "http://"
                + BOOK_DOMAIN
                + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
        ScholarshipWebInterfaces.JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://"
                + BOOK_DOMAIN
                + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";

        ScholarshipWebInterfaces.URL_HOT_JOURNAL = "http://m.gamma.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
        ScholarshipWebInterfaces.JOURNAL_INFO_REQUEST_URL =
                "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searJourInfobydxid.jsp?dxNumber=%s";
        ScholarshipWebInterfaces.JOURNAL_DETAIL_FOREIGN =
                "http://" + ENG_DOMAIN + MOBILE_JSON_PATH
                        + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
        ScholarshipWebInterfaces.JOURNAL_DETAIL_CHINESE =
                "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH
                        + "/searchjourdetailbyjson.jsp?dxNumber=%s&d=%s";
        ScholarshipWebInterfaces.URL_JOURNAL_CATE =
                "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/jourclassifybyjson.jsp";
        ScholarshipWebInterfaces.URL_JOURNAL_CATE_DETAIL = "http://"
                + ENG_DOMAIN
                + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
        ScholarshipWebInterfaces.URL_JOURNAL_CATE_DETAIL_FOREIGN = "http://"
                + ENG_DOMAIN
                + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
        ScholarshipWebInterfaces.URL_JOURNAL_INFO = "http://"
                + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
        ScholarshipWebInterfaces.URL_JOURNAL_INFO_FOREIGN = "http://"
                + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";

        ScholarshipWebInterfaces.URL_JOURNAL_YEAR = "http://"
                + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s";
        ScholarshipWebInterfaces.URL_JOURNAL_YEAR = "http://"
                + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s";
        // Both here and in its initializer, the mobilejson path is written out literally instead
        // of using MOBILE_JSON_PATH. The resulting text is the same as long as that field is
        // unchanged.
        ScholarshipWebInterfaces.URL_JOURNAL_YEAR_FOREIGN = "http://"
                + ENG_DOMAIN + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid="
                + "%s";
        ScholarshipWebInterfaces.URL_JOURNAL_QIHAO =
                "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH
                        + "/searchJourInfobyjson.jsp?magid=%s&year=%s";
        ScholarshipWebInterfaces.URL_JOURNAL_QIHAO_FOREIGN =
                "http://" + ENG_DOMAIN + MOBILE_JSON_PATH
                        + "/searchFMagYearByJson.jsp?magid=%s&year=%s";
        ScholarshipWebInterfaces.URL_JOURNAL_YEAR_QI_INFOR = "http://"
                + JOUR_DOMAIN
                + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
        ScholarshipWebInterfaces.URL_JOURNAL_FOREIGN_YEAR_QI_INFOR = "http://"
                + ENG_DOMAIN
                + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";

        // The trailing &Pages= is split into its own literal, but the five format slots match the
        // initializer.
        ScholarshipWebInterfaces.URL_SEARCH_NEWSPAPER = "http://"
                + NP_DOMAIN
                + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s"
                + "&Pages=";

        ScholarshipWebInterfaces.URL_HOT_NEWSPAPER = "http://m.gamma.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
        ScholarshipWebInterfaces.URL_NEWSPAPER_CATE = "http://" + NP_DOMAIN + MOBILE_JSON_PATH
                + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";
        ScholarshipWebInterfaces.URL_NEWSPAPER_INFO = "http://" + NP_DOMAIN + MOBILE_JSON_PATH
                + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
        ScholarshipWebInterfaces.NP_DATE_BASE_URL = "http://" + NP_DOMAIN + MOBILE_JSON_PATH
                + "/searchNpDatebyjson.jsp?npid=%s";
        ScholarshipWebInterfaces.NP_DATA_LIST_URL = "http://"
                + NP_DOMAIN
                + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";

        ScholarshipWebInterfaces.URL_SEARCH_CHAPTER = "http://"
                + QW_DOMAIN + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";

        ScholarshipWebInterfaces.URL_SEARCH_THESIS = "http://"
                + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";

        ScholarshipWebInterfaces.BOOK_REVIEW_URL =
                "http://"
                        + WAP_DOMAIN
                        + "/api/note/comment/addCommentAPI.jspx?dxid=%s&title=%s&detail=%s";
        ScholarshipWebInterfaces.BOOK_COLLECTED_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchothergc.jsp?";
        ScholarshipWebInterfaces.PERSONAL_CENTER_URL =
                "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";
        ScholarshipWebInterfaces.ISBN_SEARCH_BASE_URL =
                "http://"
                        + BOOK_DOMAIN
                        + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

        ScholarshipWebInterfaces.URL_SEARCH_BOOK_CHINESE =
                "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&searchtype=1";
        ScholarshipWebInterfaces.URL_SEARCH_BOOK_FOREIGN =
                "http://" + ENG_DOMAIN + "/searchFBook?channel=searchFBook&json=mjson";
        ScholarshipWebInterfaces.URL_SEARCH_JOURNAL_CHINESE = "http://"
                + JOUR_DOMAIN
                + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";
        // This is the last template rebuilt. Any new host-based field must also be rebuilt in this
        // method, or a reset will leave it on the old host.
        ScholarshipWebInterfaces.URL_SEARCH_JOURNAL_FOREIGN =
                "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson";
    }
}
