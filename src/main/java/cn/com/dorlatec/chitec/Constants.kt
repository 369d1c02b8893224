package cn.com.dorlatec.chitec

class Constants {
    companion object {
        /**
         * Base URLs end with a slash so Retrofit can resolve relative paths.
         */
        const val BASE_URL = "http://203.0.113.10/mpohim/"
        const val APP_ID = "YOUR_APP_ID"
        const val APP_KEY = "YOUR_APP_KEY"
        const val BASE_FILE_URL = "http://203.0.113.20/baapp/"
    }

}
