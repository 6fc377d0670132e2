/*
 * Integer result codes, stored as mutable statics; CallbackHub compares order verification results
 * against the success, already-paid and server-error values.
 */
package rentebex.sdk;

public class ResultCodes {
	public static int ERROR = 0x2;
	public static int codeSuccess = 200;
	public static int codeAlreadyPaid = 402;
	public static int codeServerError = 600;
	public static int codeBadRequest = 400;
	public static int codeUnauthorized = 401;
	public static int codeRetry = 0x1;
	public static int codeNone = 0x0;
	
}
