/*
 * Declares an empty response bean with no fields or methods.
 */
package com.fenvabex.componentpromointer.bean;

public class PromoMgmResBean{
}
