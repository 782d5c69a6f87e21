// Stand-in for React Native's OpenSourceMergedSoMapping: the mapping that SoLoader.init takes.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping
