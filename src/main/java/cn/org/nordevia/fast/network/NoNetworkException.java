/*
 * Unchecked exception with no message or added state; callers need not declare it.
 */
package cn.org.nordevia.fast.network;

public class NoNetworkException extends RuntimeException {
}
