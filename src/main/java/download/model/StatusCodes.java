/*
 * Classifies integer status codes with static range tests: the HTTP-style 1xx and 2xx bands, plus
 * codes below 100 where 80 and 95 are singled out. The helpers build on each other:
 * isInformationalOrSuccess is the union of two bands, and isLowCodeNot80 reuses isCode80.
 */
package download.model;

public class StatusCodes {


    /**
     * Checks if the status is informational or success (1xx or 2xx).
     *
     * @param status the status code to check
     * @return true if status is between 100 and 299
     */
    public static boolean isInformationalOrSuccess(int status) {
        return isInformational(status) || isSuccess(status);
    }

    /**
     * Checks if the status is success (2xx).
     *
     * @param status the status code to check
     * @return true if status is between 200 and 299
     */

    public static boolean isSuccess(int status) {
        // The lower bound is inclusive and the upper exclusive: 200 and 299 pass, 300 does not.
        return status >= 200 && status < 300;
    }

    /**
     * Checks if the status is 80.
     *
     * @param status the status code to check
     * @return true if status is 80
     */
    public static boolean isCode80(int status) {
        return status == 80;
    }

    /**
     * Checks if the status is less than 100 but not 80.
     *
     * @param status the status code to check
     * @return true if the status is between 1 and 99, and not 80
     */
    public static boolean isLowCodeNot80(int status) {
        // 0 and negative values fail the first test and 80 fails the last, while 79 and 81 pass.
        return status > 0 && status < 100 && !isCode80(status);
    }

    /**
     * Checks if the status is informational (1xx).
     *
     * @param status the status code to check
     * @return true if status is between 100 and 199
     */

    public static boolean isInformational(int status) {
        return status >= 100 && status < 200;
    }

    /**
     * Checks if the status is 95.
     *
     * @param status the status code to check
     * @return true if status is 95
     */
    public static boolean isCode95(int status) {
        return status == 95;
    }
}
