package com.jalnefen.base_util.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    /**
     * @Description: 判断输入框是否包含emoji表情
     */

    public static boolean isEmoji(String content) {
        Pattern emoji = Pattern.compile("[^\\u0000-\\uFFFF]");
        Matcher emojiMatcher = emoji.matcher(content);
        return emojiMatcher.find();
    }

    //检验是否是邮箱
    public static boolean isEmail(String email) {
        String regex = "[a-zA-Z0-9]+([_|.\\-][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([_|.\\-][a-zA-Z0-9]+)*\\.[a-zA-Z]{2,}";
        Pattern pattern = Pattern.compile(regex);
        Matcher m;
        m = pattern.matcher(email);
        return m.matches();
    }


    //检验是否是手机号
    public static boolean isPhone(String phone) {
        if (phone.startsWith("1") && phone.length() == 11) {
            return true;
        }
        return false;
    }

    //检查字符串是否符合至少包含数字/大小写
    public static boolean checkString(String content) {
        boolean containsNumber = false;
        boolean containsUppercase = false;
        boolean containsLowercase = false;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (Character.isDigit(c)) {
                containsNumber = true;
            } else if (Character.isUpperCase(c)) {
                containsUppercase = true;
            } else if (Character.isLowerCase(c)) {
                containsLowercase = true;
            }
        }
        return containsNumber && containsUppercase && containsLowercase;
    }

    public static Object getFromJson(String json) {
        JsonParser parser = new JsonParser();
        JsonElement jele = parser.parse(json);
        // Whole numbers within int range come back as Integer; other numbers, strings and booleans
        // as Gson reads them into Object.
        if (jele.isJsonPrimitive() && jele.getAsJsonPrimitive().isNumber() && !json.contains(".")
                && jele.getAsDouble() == jele.getAsInt()) {
            return jele.getAsInt();
        } else {
            return new Gson().fromJson(json, Object.class);
        }
    }
}
