/*
 * Checks whether a string is a mainland mobile number. The input is trimmed, an optional plus sign
 * and then a leading 86 are stripped, and exactly 11 digits are required. The number is accepted
 * if its prefix is in the carrier lists below. The lists are tried in order: three-digit prefixes,
 * then 1340 to 1348, then the other carriers, then any remaining 17 prefix; the first match sets
 * the result to true.
 */
package com.dy.aikexue.csdk.util;

/**
 * 表单验证
 */

public class FormAuth {

    public static boolean isRightMobilePhone(String phoneNumb) {
        boolean cmcc, cucc, virtual;
        boolean flag = false;
        if (phoneNumb != null) {
            String phone = phoneNumb.trim();
            // Length is checked before any prefix is stripped, so anything under 11 characters
            // fails here; "1381234567", with 10 characters, returns false.
            if (phone.length() < 11) {
                return flag;
            }
            // The plus sign is removed before 86 is tested, so "+8613812345678" becomes
            // "8613812345678" and then "13812345678", which passes the length check.
            if (phone.startsWith("+")) {
                phone = phone.substring(1);
            }
            if (phone.startsWith("86")) {
                phone = phone.substring(2);
            }
            if (phone.length() != 11) {
                return flag;
            } else {
                // An 11-character string with a non-digit, such as "1381234567a", only prints a
                // message and leaves the result false.
                boolean isNum = isNum(phone);
                if (!isNum) {
                    System.out.println(" not num");
                } else {
                    // The string has exactly 11 characters here, so taking the first three and the
                    // first four never goes out of range.
                    String first3 = phone.substring(0, 3);
                    String first4 = phone.substring(0, 4);

                    // 中国移动运营商号码
                    boolean cmcctemp1 = first3.equals("135");
                    boolean cmcctemp2 = first3.equals("136");
                    boolean cmcctemp3 = first3.equals("137");
                    boolean cmcctemp4 = first3.equals("138");
                    boolean cmcctemp5 = first3.equals("139");
                    boolean cmcctemp6 = first3.equals("147");// 上网卡号段
                    boolean cmcctemp7 = first3.equals("150");
                    boolean cmcctemp8 = first3.equals("151");
                    boolean cmcctemp9 = first3.equals("152");
                    boolean cmcctemp10 = first3.equals("157");
                    boolean cmcctemp11 = first3.equals("158");
                    boolean cmcctemp12 = first3.equals("159");

                    boolean cmcctemp13 = first3.equals("182");
                    boolean cmcctemp14 = first3.equals("183");
                    boolean cmcctemp15 = first3.equals("184");
                    boolean cmcctemp16 = first3.equals("187");
                    boolean cmcctemp17 = first3.equals("188");
                    boolean cmcctemp18 = first3.equals("178");// 4G
                    cmcc = cmcctemp1 || cmcctemp2 || cmcctemp3 || cmcctemp4
                            || cmcctemp5 || cmcctemp6 || cmcctemp7 || cmcctemp8
                            || cmcctemp9 || cmcctemp10 || cmcctemp11 || cmcctemp12
                            || cmcctemp13 || cmcctemp14 || cmcctemp15 || cmcctemp16
                            || cmcctemp17 || cmcctemp18;

                    if (cmcc) {
                        flag = true;
                    } else {
                        // 中国移动运营商号码
                        boolean cmcctemp19 = first4.equals("1340");
                        boolean cmcctemp20 = first4.equals("1341");
                        boolean cmcctemp21 = first4.equals("1342");
                        boolean cmcctemp22 = first4.equals("1343");
                        boolean cmcctemp23 = first4.equals("1344");
                        boolean cmcctemp24 = first4.equals("1345");
                        boolean cmcctemp25 = first4.equals("1346");
                        boolean cmcctemp26 = first4.equals("1347");
                        boolean cmcctemp27 = first4.equals("1348");
                        cmcc = cmcctemp19 || cmcctemp20 || cmcctemp21 || cmcctemp22 || cmcctemp23 || cmcctemp24 || cmcctemp25 || cmcctemp26 || cmcctemp27;
                        if (cmcc) {
                            flag = true;
                        } else {
                            // 中国联通运营商号码
                            boolean cucctemp1 = first3.equals("130");
                            boolean cucctemp2 = first3.equals("131");
                            boolean cucctemp3 = first3.equals("132");
                            boolean cucctemp4 = first3.equals("145");// 上网卡号段
                            boolean cucctemp5 = first3.equals("155");
                            boolean cucctemp6 = first3.equals("156");
                            boolean cucctemp7 = first3.equals("185");// 3G
                            boolean cucctemp8 = first3.equals("186");// 3G
                            boolean cucctemp9 = first3.equals("176");// 4G
                            cucc = cucctemp1 || cucctemp2 || cucctemp3 || cucctemp4 || cucctemp5 || cucctemp6 || cucctemp7 || cucctemp8 || cucctemp9;
                            if (cucc) {
                                flag = true;
                            } else {
                                // 中国电信运营商号码
                                boolean dxtemp1 = first3.equals("133");
                                boolean dxtemp2 = first3.equals("153");
                                boolean dxtemp3 = first3.equals("149");
                                boolean dxtemp4 = first3.equals("180");
                                boolean dxtemp5 = first3.equals("189");
                                boolean dxtemp6 = first3.equals("181");// 3G
                                boolean dxtemp7 = first3.equals("177");// 4G
                                boolean cdma = dxtemp1 || dxtemp2 || dxtemp3 || dxtemp4 || dxtemp5 || dxtemp6 || dxtemp7;
                                if (cdma) {
                                    flag = true;
                                } else {
                                    // 中国电信虚拟运营商
                                    boolean ditemp = first3.startsWith("17");
                                    virtual = ditemp;
                                    if (virtual) {
                                        flag = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // False for null input and for every rejected case above.
        return flag;
    }

    /**
     * Returns true for an empty string because the loop never runs. Character.isDigit also accepts
     * digits from other scripts, such as full-width ones, not only 0 to 9.
     */
    private static boolean isNum(String phoneNum) {
        boolean isNum = true;
        for (int index = 0; index < phoneNum.length(); index++) {
            boolean isDigit = Character.isDigit(phoneNum.charAt(index));
            if (!isDigit) {
                isNum = false;
                break;
            }
        }
        return isNum;
    }


}
