/*
 * Four card scheme constants; ordinals follow declaration order.
 */
package com.payu.threedsbase.enums

enum class CardScheme { VISA, MASTERCARD, AMEX, RUPAY }
