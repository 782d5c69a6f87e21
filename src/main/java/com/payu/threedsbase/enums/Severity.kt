/*
 * Three levels; enum order LOW, MEDIUM, HIGH lets comparisons rank them.
 */
package com.payu.threedsbase.enums

enum class Severity { LOW, MEDIUM, HIGH }
