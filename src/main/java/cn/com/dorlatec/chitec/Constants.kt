package cn.com.dorlatec.chitec

class Constants {
    companion object {
        /**
         * The server's root, from the setting (system property) "chitec.server"; the run command and
         * the tests point it at the stub server on this machine. Every address the app calls is built on it.
         */
        val SERVER_URL: String = System.getProperty("chitec.server") ?: "http://203.0.113.10/"

        /**
         * Base URLs end with a slash so Retrofit can resolve relative paths.
         */
        val BASE_URL = SERVER_URL + "mpohim/"
        const val APP_ID = "YOUR_APP_ID"
        const val APP_KEY = "YOUR_APP_KEY"
        val BASE_FILE_URL = SERVER_URL + "baapp/"
    }

}
