/*
 * Names how a response body is passed on; only RAW exists.
 */
package PelvaRia;

/**
 * How a response body is handed on: RAW, as the service sent it.
 */
public enum ResultType {
    RAW
}
