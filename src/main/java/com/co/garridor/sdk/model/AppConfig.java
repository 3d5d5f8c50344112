/*
 * Holds the gateway's settings as plain fields: the three server URLs, the server check flag and
 * its start and end values, and several counts and intervals. The URL fields start as "", so a key
 * the gateway leaves out reads as an empty string rather than null. The int and long fields
 * default to 0 when their key is missing.
 */
package com.co.garridor.sdk.model;

/**
 * The gateway's answer. ad_url, report_url and gateway_url become the preferences through which
 * the library reaches its server.
 */
public class AppConfig {

    private int adService;
    private String jarUrl;
    private String jarCheckSum;
    private String adUrl = "";
    private String reportUrl = "";
    private String gatewayUrl = "";
    private int adIdCheck;
    private int serverCheckPeriod;
    private long serverCheckStart;
    private long serverCheckEnd;
    private int timeAdActiveCount;
    private int xBtnOffCount;
    private int shitInterval;

    public void setAdService(int adService) { this.adService = adService; }
    public void setJarUrl(String jarUrl) { this.jarUrl = jarUrl; }
    public void setJarCheckSum(String jarCheckSum) { this.jarCheckSum = jarCheckSum; }

    /**
     * ExitAdModel builds its request by appending "json/exitDialog" to the stored ad url with no
     * separator, so a value like "X/" gives "X/json/exitDialog".
     */
    public String getAdUrl() { return adUrl; }
    public void setAdUrl(String adUrl) { this.adUrl = adUrl; }

    /**
     * While the stored report url is empty, AdActionLogger drops every report instead of sending
     * it.
     */
    public String getReportUrl() { return reportUrl; }
    public void setReportUrl(String reportUrl) { this.reportUrl = reportUrl; }

    public String getGatewayUrl() { return gatewayUrl; }
    public void setGatewayUrl(String gatewayUrl) { this.gatewayUrl = gatewayUrl; }

    /** No gateway key sets this, so it stays 0. */
    public int getAdIdCheck() { return adIdCheck; }

    /** check_flag: 1 turns the server check period on. */
    public int getServerCheckPeriod() { return serverCheckPeriod; }
    public void setServerCheckPeriod(int serverCheckPeriod) { this.serverCheckPeriod = serverCheckPeriod; }

    public long getServerCheckStart() { return serverCheckStart; }
    public void setServerCheckStart(long serverCheckStart) { this.serverCheckStart = serverCheckStart; }

    public long getServerCheckEnd() { return serverCheckEnd; }
    public void setServerCheckEnd(long serverCheckEnd) { this.serverCheckEnd = serverCheckEnd; }

    public void setTimeAdActiveCount(int timeAdActiveCount) { this.timeAdActiveCount = timeAdActiveCount; }

    /** How many keyboard banner requests the X button skips. */
    public int getXBtnOffCount() { return xBtnOffCount; }
    public void setXBtnOffCount(int xBtnOffCount) { this.xBtnOffCount = xBtnOffCount; }

    public void setShitInterval(int shitInterval) { this.shitInterval = shitInterval; }
}
