/*
 * Pairs AllBean with a nested ListBean row type describing one order: its number, date, contact
 * person and telephone, address, loaded_code and status.
 */
package com.store.app.bean;

public class HPTOpenDetailPeopleBean extends AllBean<HPTOpenDetailPeopleBean.ListBean> {

    /**
     * Every field is a string with a getter and no setter, so a row is never changed through this
     * class once it is filled.
     */
    public static class ListBean {
        private String order_no;
        private String order_date;
        private String contact_person;
        private String contact_tel;
        private String address;
        private String loaded_code;
        private String status;

        public String getOrder_no() {
            return order_no;
        }

        public String getOrder_date() {
            return order_date;
        }

        public String getContact_person() {
            return contact_person;
        }

        public String getContact_tel() {
            return contact_tel;
        }

        public String getAddress() {
            return address;
        }

        public String getLoaded_code() {
            return loaded_code;
        }

        public String getStatus() {
            return status;
        }
    }
}
