/*
 * Names four marketplaces as enum constants, NONE among them.
 */
package au.com.nordario.digital.virginaust.library.model;

/**
 * Available marketplaces.
 */
public enum Marketplace
{
   AMAZON, GOOGLE, SAMSUNG, NONE
}
