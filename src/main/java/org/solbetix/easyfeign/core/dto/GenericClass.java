/*
 * Empty generic class that declares only a type parameter T.
 */
package org.solbetix.easyfeign.core.dto;

public class GenericClass<T> {



}
