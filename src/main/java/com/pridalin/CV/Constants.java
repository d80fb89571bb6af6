/*
 * Holds the key names for database nodes and preferences, grouped by the node they belong to. It
 * also holds a few non-final static values that screens read and write to pass data to each other,
 * plus the parallel dial code and country arrays. The final keys are compile-time constants. The
 * non-final fields are plain process-wide state with no locking; they hold their starting values
 * whenever the process starts anew.
 */
package com.pridalin.CV;

/**
 * Key names of the database nodes and preferences, plus a few values the screens pass to each
 * other. Where a key is also written as a literal elsewhere, the value here is that literal.
 */
public class Constants {

    // users/<id>/for_others
    public static final String name = "name";
    public static final String status = "status";
    public static final String dp_url = "dp_url";
    /**
     * The stored key is "feel", not the field name, so literals elsewhere must use "feel".
     */
    public static final String feeling = "feel";
    public static final String os = "os";
    public static final String securedp = "securedp";
    public static final String offline = "offline";
    public static final String blocked_by = "blocked_by";

    // users/<id> and users/<id>/for_myself
    public static final String myNum = "myNumber";
    /**
     * Also used as a key inside a group node, where CG writes the creator's stored registration
     * id.
     */
    public static final String regId = "regId";
    public static final String device_id = "device_id";
    /**
     * Under users/<id>/all_groups, each child is a group id whose value is the join time written
     * by CG and AM.
     */
    public static final String all_groups = "all_groups";
    public static final String post = "post";
    public static final String follow = "follow";
    public static final String follower = "follower";
    public static final String following = "following";
    public static final String notification = "notification";
    /**
     * AM writes the value 1 at users/<friend>/for_myself/incognito/<me> when starting a secret
     * chat.
     */
    public static final String incognito = "incognito";
    public static final String dp_likes = "dp_likes";
    public static final String dp_list = "dp_list";
    public static final String u_dp = "u_dp";
    public static final String verified = "verified";

    // group_key/<gid>
    public static final String group_key = "group_key";
    /**
     * Each child of gMember is a member id holding a "time" child.
     */
    public static final String gMember = "gMember";
    public static final String gName = "gName";
    public static final String gOwner = "gOwner";
    public static final String gPhoto = "gPhoto";
    /**
     * Holds a single line describing the group's latest change, such as "<id> created this group"
     * or "<id> added <ids>".
     */
    public static final String gPosition = "gPosition";
    public static final String gTopics = "gTopics";

    // loginDetail preference listing the chats that watch for screenshots
    public static final String screenshort = "screenshort";

    // separator of the greeting card fields
    public static final String constanttxt = "~~";

    // the app's own account; its messages are shown without a sender name
    public static final String dev_id = "+1234567890";

    // values handed between the feed screens and the comment screen
    public static String coments_count = null;
    /**
     * Like coments_count, this stays null until a screen sets it.
     */
    public static String likes = null;
    public static boolean delete = false;

    // unread count of the chat being opened
    public static int unreadMessList = 0;

    /**
     * Starts false in every new process until code sets it.
     */
    public static boolean apprunning = false;

    // Dial codes and countries, index for index. Entry 0 is a header the spinners skip.
    public static final String[] code = {
            "", "+93", "+355", "+213", "+376", "+244", "+54", "+374", "+61", "+43", "+994",
            "+973", "+880", "+375", "+32", "+501", "+229", "+975", "+591", "+387", "+267",
            "+55", "+673", "+359", "+226", "+257", "+855", "+237", "+1", "+238", "+236",
            "+235", "+56", "+86", "+57", "+269", "+242", "+506", "+385", "+53", "+357",
            "+420", "+45", "+253", "+593", "+20", "+503", "+240", "+291", "+372", "+251",
            "+679", "+358", "+33", "+241", "+220", "+995", "+49", "+233", "+30", "+502",
            "+224", "+592", "+509", "+504", "+852", "+36", "+354", "+91", "+62", "+98",
            "+964", "+353", "+972", "+39", "+225", "+81", "+962", "+7", "+254", "+965",
            "+996", "+856", "+371", "+961", "+266", "+231", "+218", "+423", "+370", "+352",
            "+853", "+261", "+265", "+60", "+960", "+223", "+356", "+222", "+230", "+52",
            "+373", "+377", "+976", "+382", "+212", "+258", "+95", "+264", "+977", "+31",
            "+64", "+505", "+227", "+234", "+850", "+389", "+47", "+968", "+92", "+970",
            "+507", "+675", "+595", "+51", "+63", "+48", "+351", "+974", "+40", "+7",
            "+250", "+966", "+221", "+381", "+248", "+232", "+65", "+421", "+386", "+252",
            "+27", "+82", "+211", "+34", "+94", "+249", "+597", "+268", "+46", "+41",
            "+963", "+886", "+992", "+255", "+66", "+228", "+676", "+216", "+90", "+993",
            "+256", "+380", "+971", "+44", "+1", "+598", "+998", "+58", "+84", "+967",
            "+260", "+263"
    };

    /**
     * Must stay index-aligned with code and have the same length, with "" at index 0 in both. Some
     * dial codes repeat ("+1" and "+7" each appear twice), so a country has to be looked up by
     * index, not by searching for its code.
     */
    public static final String[] country = {
            "", "Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Argentina", "Armenia",
            "Australia", "Austria", "Azerbaijan",
            "Bahrain", "Bangladesh", "Belarus", "Belgium", "Belize", "Benin", "Bhutan", "Bolivia",
            "Bosnia and Herzegovina", "Botswana",
            "Brazil", "Brunei", "Bulgaria", "Burkina Faso", "Burundi", "Cambodia", "Cameroon",
            "Canada", "Cape Verde", "Central African Republic",
            "Chad", "Chile", "China", "Colombia", "Comoros", "Congo", "Costa Rica", "Croatia",
            "Cuba", "Cyprus",
            "Czech Republic", "Denmark", "Djibouti", "Ecuador", "Egypt", "El Salvador",
            "Equatorial Guinea", "Eritrea", "Estonia", "Ethiopia",
            "Fiji", "Finland", "France", "Gabon", "Gambia", "Georgia", "Germany", "Ghana",
            "Greece", "Guatemala",
            "Guinea", "Guyana", "Haiti", "Honduras", "Hong Kong", "Hungary", "Iceland", "India",
            "Indonesia", "Iran",
            "Iraq", "Ireland", "Israel", "Italy", "Ivory Coast", "Japan", "Jordan", "Kazakhstan",
            "Kenya", "Kuwait",
            "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya",
            "Liechtenstein", "Lithuania", "Luxembourg",
            "Macau", "Madagascar", "Malawi", "Malaysia", "Maldives", "Mali", "Malta",
            "Mauritania", "Mauritius", "Mexico",
            "Moldova", "Monaco", "Mongolia", "Montenegro", "Morocco", "Mozambique", "Myanmar",
            "Namibia", "Nepal", "Netherlands",
            "New Zealand", "Nicaragua", "Niger", "Nigeria", "North Korea", "North Macedonia",
            "Norway", "Oman", "Pakistan", "Palestine",
            "Panama", "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland", "Portugal",
            "Qatar", "Romania", "Russia",
            "Rwanda", "Saudi Arabia", "Senegal", "Serbia", "Seychelles", "Sierra Leone",
            "Singapore", "Slovakia", "Slovenia", "Somalia",
            "South Africa", "South Korea", "South Sudan", "Spain", "Sri Lanka", "Sudan",
            "Suriname", "Eswatini", "Sweden", "Switzerland",
            "Syria", "Taiwan", "Tajikistan", "Tanzania", "Thailand", "Togo", "Tonga", "Tunisia",
            "Turkey", "Turkmenistan",
            "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States",
            "Uruguay", "Uzbekistan", "Venezuela", "Vietnam", "Yemen",
            "Zambia", "Zimbabwe"
    };
}
