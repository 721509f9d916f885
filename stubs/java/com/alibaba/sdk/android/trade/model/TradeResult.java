// Stand-in for the trade SDK's payment result (com.alibaba.sdk.android.trade.model.TradeResult); the app reads nothing from it, and this stand-in never pays.
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
