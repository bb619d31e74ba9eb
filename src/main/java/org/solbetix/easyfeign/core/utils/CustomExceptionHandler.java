/*
 * Holds only a main method that prints a fixed marker line.
 */
package org.solbetix.easyfeign.core.utils;

public class CustomExceptionHandler {

    public static void main(String[] args) {
        System.out.println("------------_> ");
    }
}
