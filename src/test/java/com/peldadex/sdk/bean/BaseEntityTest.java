package com.peldadex.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Map;

public class BaseEntityTest {

    @Test
    public void beanBecomesItsParamsNameMap() {
        BaseEntity login = BeanFactory.createLogin("165.63.2.1.2490", 1, 31002);
        Map<String, Object> map = login.toMap();
        assertEquals("login", login.getEvent());
        assertEquals("165.63.2.1.2490", map.get("tip"));
        assertEquals("1", map.get("login_result"));
        assertEquals("31002", map.get("login_fail_reason"));
        assertEquals("-9999", map.get("login_method"));
        // the event name is not a parameter, and an unset refTip is left out
        assertFalse(map.containsKey("event"));
        assertFalse(map.containsKey("ref_tip"));
        assertFalse(map.containsKey("loginResult"));
        assertEquals(5, map.size());

        Map<String, Object> order = BeanFactory.createOrder("165.64.2.1.2507", 0, 10, "o-1").toMap();
        assertEquals("o-1", order.get("pay_order_id"));
        assertEquals("0", order.get("pay_result"));
        assertEquals("10", order.get("pay_fail_reason"));
        assertEquals("-9999", order.get("pay_method"));
    }
}
