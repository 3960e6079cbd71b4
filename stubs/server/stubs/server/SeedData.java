/*
 * Stand-in for the app's backend (not the real server): the catalogue the stand-in's logic runs on
 * (breeds, products, rank-level targets, clock-in rewards, couriers, app settings).
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class SeedData {

    /** Shells per yuan; also sent as the app's scan_interval, which the app uses as that divisor. */
    static final int EXCHANGE_RATE = 1000;
    /** Share of an order's price that may be paid in shells. */
    static final String POINT_PROPOR = "1";
    static final int[] CLOCK_REWARDS = {10, 20, 30, 40, 50, 60, 100};
    static final int[] LEVEL_TARGETS_KM = {5, 10, 20, 30, 50, 80, 120, 160, 200, 300, 400, 500, 700, 900, 1200, 1500};
    static final String[] LEVEL_TIERS = {"初级", "中级", "高级", "顶级"};
    static final String[] COURIERS = {"", "顺丰速运", "中通快递", "圆通速递"};
    static final int DEFAULT_STANDARD_TIME = 1800;
    static final float DEFAULT_STANDARD_MILEAGE = 2.0f;

    static final class Variety {
        final long id;
        final String name;
        final float mileage;
        final float health;
        final int time;

        Variety(long id, String name, float mileage, float health, int time) {
            this.id = id;
            this.name = name;
            this.mileage = mileage;
            this.health = health;
            this.time = time;
        }
    }

    static final class Product {
        final String uuid;
        final String title;
        final String intro;
        final String desc;
        final BigDecimal price;
        final int count;
        int stock;

        Product(String uuid, String title, String intro, String desc, String price, int count) {
            this.uuid = uuid;
            this.title = title;
            this.intro = intro;
            this.desc = desc;
            this.price = new BigDecimal(price);
            this.count = count;
            this.stock = count;
        }

        int integral() {
            return price.multiply(BigDecimal.valueOf(EXCHANGE_RATE)).intValue();
        }
    }

    static List<Variety> varieties() {
        List<Variety> list = new ArrayList<>();
        Object[][] rows = {
                {"金毛", 3.0f, 4.5f, 2700}, {"拉布拉多", 3.0f, 4.5f, 2700}, {"哈士奇", 4.0f, 4.5f, 3600},
                {"萨摩耶", 3.0f, 4.0f, 2700}, {"边境牧羊犬", 4.0f, 5.0f, 3600}, {"德国牧羊犬", 4.0f, 4.5f, 3600},
                {"阿拉斯加", 3.0f, 4.0f, 2700}, {"柯基", 2.0f, 4.0f, 1800}, {"柴犬", 2.5f, 4.5f, 2100},
                {"泰迪", 1.0f, 4.0f, 1200}, {"比熊", 1.0f, 4.0f, 1200}, {"博美", 1.0f, 4.0f, 900},
                {"吉娃娃", 0.8f, 3.5f, 900}, {"法国斗牛犬", 1.2f, 3.5f, 1200}, {"巴哥", 1.0f, 3.0f, 1200},
                {"雪纳瑞", 1.5f, 4.0f, 1500}, {"边牧混血", 3.0f, 4.5f, 2700}, {"中华田园犬", 2.5f, 5.0f, 2400},
                {"松狮", 1.5f, 3.5f, 1500}, {"约克夏", 0.8f, 4.0f, 900}};
        for (int i = 0; i < rows.length; i++) {
            list.add(new Variety(i + 1, (String) rows[i][0], (Float) rows[i][1], (Float) rows[i][2], (Integer) rows[i][3]));
        }
        return list;
    }

    static List<Product> products() {
        List<Product> list = new ArrayList<>();
        list.add(new Product("p-0001", "牛肉狗粮 1.5kg", "成犬全价粮", "精选牛肉，适合成犬日常喂养。", "59.00", 50));
        list.add(new Product("p-0002", "磨牙洁齿棒", "清洁牙齿，十支装", "帮助狗狗清洁牙齿，减少牙垢。", "8.70", 200));
        list.add(new Product("p-0003", "反光牵引绳", "夜间遛狗更安全", "1.5 米长，带反光条。", "29.90", 80));
        list.add(new Product("p-0004", "折叠水碗", "外出饮水", "硅胶材质，可折叠收纳。", "12.50", 120));
        list.add(new Product("p-0005", "拾便袋 10 卷", "可降解", "每卷 15 只，文明遛狗。", "9.90", 300));
        list.add(new Product("p-0006", "宠物湿巾", "80 抽", "温和无香，擦脚擦毛。", "15.80", 150));
        list.add(new Product("p-0007", "鸡肉冻干零食", "训练奖励", "单一肉源，100 克。", "35.00", 60));
        list.add(new Product("p-0008", "胸背带 M 码", "透气网布", "减轻颈部压力，适合中型犬。", "49.00", 40));
        list.add(new Product("p-0009", "发声玩具球", "耐咬橡胶", "直径 6 厘米。", "19.90", 100));
        list.add(new Product("p-0010", "宠物梳", "除浮毛", "针梳，适合长毛犬。", "22.00", 3));
        return list;
    }

    /** The app settings; every value a string, as AppSettingModel reads them. */
    static JsonObject appSetting(String baseUrl) {
        JsonObject brands = new JsonObject();
        for (String brand : new String[]{"huawei", "xiaomi", "oppo", "vivo", "meizu", "samsung", "letv", "smartisan", "oneplus"}) {
            brands.addProperty(brand, 3);
        }
        brands.addProperty("other", 2);
        JsonObject permission = new JsonObject();
        permission.addProperty("url", baseUrl + "/static/permission/step.png");
        permission.add("brand", brands);
        JsonObject s = new JsonObject();
        s.addProperty("adr_permission", permission.toString());
        s.addProperty("rate_warn", "遛狗时请注意安全");
        s.addProperty("exchange_rate", String.valueOf(EXCHANGE_RATE));
        s.addProperty("scan_interval", String.valueOf(EXCHANGE_RATE));
        s.addProperty("public_minded", "每遛狗一公里，为流浪狗捐出一份口粮");
        s.addProperty("public_good", "流浪狗救助计划");
        s.addProperty("public_good_shell", "100000");
        s.addProperty("public_good_people", "1024");
        s.addProperty("rssi_scan_num", "3");
        s.addProperty("rssi_scan_time", "10000");
        s.addProperty("rssi_scan_time_adr", "60000");
        s.addProperty("rssi_scan_time_ing_adr", "60");
        s.addProperty("rssi_warning", "-70");
        s.addProperty("rssi_warning_interval_adr", "60");
        s.addProperty("order_info_tips", "商品兑换后如需退换，请在签收后 7 天内联系客服。");
        return s;
    }

    private SeedData() {
    }
}
