/*
 * Value object for one command plus its one-line text form. encode URL-encodes the name and each
 * argument and joins them with single spaces after the C prefix; decode splits on spaces and
 * reverses it. URL encoding turns spaces into plus signs and newlines into escapes, so no field
 * can contain the separator.
 */
package com.weibo.oxeye.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * 一条命令：名字和参数。线路上为一行文本 “C 名字 参数1 参数2 ...”，各段按URL编码（不含空格和换行）。
 */
public class CommandMessage {

    static final String PREFIX = "C";

    private final String name;
    private final String[] args;

    public CommandMessage(String name, String... args) {
        this.name = name;
        // A null varargs array becomes empty, so encode can loop without a check.
        this.args = args == null ? new String[0] : args;
    }

    public String getName() {
        return name;
    }

    public String[] getArgs() {
        return args;
    }

    public String encode() {
        StringBuilder sb = new StringBuilder(64).append(PREFIX).append(' ').append(urlEncode(name));
        for (String arg : args) {
            sb.append(' ').append(urlEncode(arg));
        }
        return sb.toString();
    }

    /**
     * @param line 去掉行尾的一行
     */
    public static CommandMessage decode(String line) {
        // The limit of -1 keeps trailing empty fields, so an empty last argument survives.
        // parts[0] is the prefix and is not checked. The line must hold at least a prefix and a
        // name, e.g. "C ping a b" gives name ping and args a, b.
        String[] parts = line.split(" ", -1);
        String[] args = new String[parts.length - 2];
        for (int i = 0; i < args.length; i++) {
            args[i] = urlDecode(parts[i + 2]);
        }
        return new CommandMessage(urlDecode(parts[1]), args);
    }

    static String urlEncode(String s) {
        try {
            // Null encodes as an empty string, so it decodes back as empty, not null.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name + " " + Arrays.toString(args);
    }
}
