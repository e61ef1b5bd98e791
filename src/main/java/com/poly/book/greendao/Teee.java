/*
 * Declares an empty public class with no fields or methods.
 */
package com.poly.book.greendao;

public class Teee {}
