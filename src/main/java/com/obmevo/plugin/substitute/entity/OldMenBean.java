package com.obmevo.plugin.substitute.entity;

/**
 * An elderly person served by an order.
 */
public class OldMenBean {
    private Long id;
    private Long order_id;
    private int ppl_type_sub;

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrder_id(Long order_id) {
        this.order_id = order_id;
    }

    public void setPpl_type_sub(int ppl_type_sub) {
        this.ppl_type_sub = ppl_type_sub;
    }
}
