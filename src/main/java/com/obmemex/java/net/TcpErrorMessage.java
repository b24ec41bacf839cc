package com.obmemex.java.net;

import com.obmemex.java.serialization.Serializer;

/**
 * Error line of the TCP protocol: {"code":…,"desc":…,"originalData":…}. The field order is the
 * one the readers' pattern expects, and originalData is never null so that it is always written.
 */
public class TcpErrorMessage
{
    private int    code;
    private String desc;
    private String originalData;

    public TcpErrorMessage(int code, String desc)
    {
        this.code = code;
        this.desc = desc;
        this.originalData = "";
    }

    public static TcpErrorMessage parseFromJson(String json)
    {
        return Serializer.deserializeJson(json.trim(), TcpErrorMessage.class);
    }

    public int getCode()
    {
        return this.code;
    }

    public String getDesc()
    {
        return this.desc;
    }
}
