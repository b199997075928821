/*
 * Holds the user's game info: code, msg and data.person. Beyond plain getters and setters,
 * PersonBean offers two day checks, isDaySign and isDayGame. Both pass a millisecond time through
 * isToday, which compares it with the device's current local date.
 */
package com.dy.aikexue.csdk.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The user's game and coin info: {"data":{"person":{..}}}.
 */
public class GetInfoInGame {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PersonBean person;

        public PersonBean getPerson() {
            return person;
        }

        public void setPerson(PersonBean person) {
            this.person = person;
        }

        /**
         * Coins (coinNum, todayGetCoin), the last sign-in and quiz times (ms), when the bind-phone bonus was taken
         * (ms, 0 = not yet), feedback awards taken, coupon exchanges left today, and the baby's info.
         */
        public static class PersonBean implements Serializable {
            private String name;
            /**
             * A boxed Float, so a missing value stays null rather than 0.
             */
            private Float coinNum;
            /**
             * A primitive, so it holds 0 until a value is set.
             */
            private float todayGetCoin;
            private long lastSign;
            private long lastGame;
            private long bindPhoneReword;
            private int suggAwards;
            private int remainConvert;
            private String babyName;
            private String gender;
            private long birthday;

            public String getName() {
                return name;
            }

            public float getCoinNum() {
                // Reads a null coinNum as 0, so callers never unbox a null. setCoinNum boxes the
                // float it is given.
                return coinNum == null ? 0 : coinNum;
            }

            public void setCoinNum(float coinNum) {
                this.coinNum = coinNum;
            }

            public float getTodayGetCoin() {
                return todayGetCoin;
            }

            public void setTodayGetCoin(float todayGetCoin) {
                this.todayGetCoin = todayGetCoin;
            }

            /**
             * Of the two times, only lastSign has a setter. isDayGame changes only when a fresh
             * object is built.
             */
            public void setLastSign(long lastSign) {
                this.lastSign = lastSign;
            }

            /**
             * Signed in today (the last sign-in falls on today's date).
             */
            public boolean isDaySign() {
                return isToday(lastSign);
            }

            /**
             * Played today's quiz.
             */
            public boolean isDayGame() {
                return isToday(lastGame);
            }

            public long getBindPhoneReword() {
                return bindPhoneReword;
            }

            public void setBindPhoneReword(long bindPhoneReword) {
                this.bindPhoneReword = bindPhoneReword;
            }

            public int getSuggAwards() {
                return suggAwards;
            }

            public void setSuggAwards(int suggAwards) {
                this.suggAwards = suggAwards;
            }

            public int getRemainConvert() {
                return remainConvert;
            }

            public void setRemainConvert(int remainConvert) {
                this.remainConvert = remainConvert;
            }

            public String getBabyName() {
                return babyName;
            }

            public void setBabyName(String babyName) {
                this.babyName = babyName;
            }

            public String getGender() {
                return gender;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public long getBirthday() {
                return birthday;
            }

            public void setBirthday(long birthday) {
                this.birthday = birthday;
            }

            private static boolean isToday(long time) {
                // New Calendars on each call use the default time zone, so "today" means the
                // device's local day.
                Calendar then = Calendar.getInstance();
                then.setTimeInMillis(time);
                Calendar now = Calendar.getInstance();
                // Zero and negative times are never today. Checking YEAR as well as DAY_OF_YEAR
                // keeps the first day of one year from matching the first day of another. A time
                // late yesterday has a DAY_OF_YEAR one lower than now, so the result is false.
                return time > 0 && then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            }
        }
    }
}
