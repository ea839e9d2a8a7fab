/*
 * Holds one quote row as display strings. code and market default to "", and the others default to
 * "--", so unset values show as "--". The fields are package-private and filled within the
 * package. Each alias method at the end returns the same field as its getter, so panels using
 * different names read identical data.
 */
package com.zalravel.android.simple.layout.hkstocktong;

/**
 * 一行行情: 代码、市场、名称、最新价、涨跌、涨幅、换手率、振幅、成交额、资金流向, 都是显示用的文字.
 * 面板各以不同的名字读取: name()/getName(), getUpDown()/changePercent()/getWillChange() 是涨跌,
 * getUpRange()/rangePercent()/getPriceChange() 是涨幅(其正负决定颜色), newPrice()/getPrice() 是最新价.
 */
public class StockItem {
    String code = "", market = "", name = "--", newPrice = "--", upDown = "--", upRange = "--";
    String turnoverRate = "--", amplitude = "--", totalAmount = "--", capitalFlow = "--";

    public String getCode() {
        return code;
    }

    public String getMarket() {
        return market;
    }

    public String getName() {
        return name;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getUpDown() {
        return upDown;
    }

    public String getUpRange() {
        return upRange;
    }

    public String getTurnoverRate() {
        return turnoverRate;
    }

    public String getAmplitude() {
        return amplitude;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getCapitalFlow() {
        return capitalFlow;
    }

    /**
     * Each alias only forwards to a getter, so changing a getter changes every alias that forwards
     * to it.
     */
    public String code() { return getCode(); }
    public String market() { return getMarket(); }
    public String name() { return getName(); }
    public String newPrice() { return getNewPrice(); }
    public String getPrice() { return getNewPrice(); }
    public String changePercent() { return getUpDown(); }
    public String getWillChange() { return getUpDown(); }
    public String rangePercent() { return getUpRange(); }
    public String getPriceChange() { return getUpRange(); }
}
