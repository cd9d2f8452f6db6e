/*
 * Describes one activity listing: its id and type, title, award name, value and first picture
 * path, luck_code, person_num, end date and status, all read-only strings.
 */
package com.store.app.bean;

public class OneYuanBuyBean {
    private String activity_id;
    private String activity_type;
    private String title;
    private String award_name;
    /**
     * The value is kept as a string, so callers parse it before comparing or summing.
     */
    private String award_value;
    private String award_pic_path1;
    private String luck_code;
    private String person_num;
    private String end_date;
    /**
     * A raw status string; this class defines no set of allowed values.
     */
    private String status;

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public String getTitle() {
        return title;
    }

    public String getAward_name() {
        return award_name;
    }

    public String getAward_value() {
        return award_value;
    }

    public String getAward_pic_path1() {
        return award_pic_path1;
    }

    public String getLuck_code() {
        return luck_code;
    }

    public String getPerson_num() {
        return person_num;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getStatus() {
        return status;
    }
}
