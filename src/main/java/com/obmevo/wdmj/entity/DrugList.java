/*
 * Declares an empty class with no fields or methods.
 */
package com.obmevo.wdmj.entity;

public class DrugList {
}
