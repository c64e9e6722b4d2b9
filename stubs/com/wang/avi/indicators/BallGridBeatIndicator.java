// Stand-in for com.wang.avi.indicators.BallGridBeatIndicator (AVLoadingIndicatorView, not served by any
// registry): names the style; the drawing is the shared one of com.wang.avi.Indicator.
package com.wang.avi.indicators;

import com.wang.avi.Indicator;

public class BallGridBeatIndicator extends Indicator {
}
