package com.ellelia.elena.anisearch.cons;

public class APIConstants {
	public static final String APP_PACKAGE_NAME = "com.ellelia.elena.anisearch";

	// The backend's address is a setting (system property); by default the backend replacement on
	// this machine. Login may move SERVER_DOMAIN to the host the server names, or to the alternate.
	public static String SERVER_DOMAIN = System.getProperty("kidstime.server", "http://127.0.0.1:18080");
	public static final String SERVER_DOMAIN_ALTER = System.getProperty("kidstime.server.alter", "http://localhost:18080");

	// The program's video list; login replaces it when the server names another.
	public static String API_GET_VOD_LIST = "/kidstime/get_vod_list.php";

	public static String getRequestApiUrl(String path) {
		return SERVER_DOMAIN + path;
	}
}
