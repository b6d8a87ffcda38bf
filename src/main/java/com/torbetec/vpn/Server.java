/*
 * Plain data holder for one server location, looked up by country_alpha_code.
 */
package com.torbetec.vpn;

public class Server {
        public String country_label_ru;
        public String country;
        public String city;
        public String country_alpha_code;
        public int quality;
}
