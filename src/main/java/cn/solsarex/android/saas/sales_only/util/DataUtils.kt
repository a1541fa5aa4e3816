/*
 * Keeps several selection-state maps in SpUtils key-value storage, each saved as one JSON string
 * under a fixed key. Every getter reads the string and parses it with Gson and a TypeToken for the
 * nested LinkedHashMap type, then returns an empty map when parsing yields null. Every setter
 * serializes and overwrites the whole map. The self and agent goods maps are working state:
 * saveGoodsData files them under a warehouse ID inside a three-level map, and restoreGoodsData
 * copies them back, overwriting whatever was there.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Stock

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.LinkedHashMap

object DataUtils {
    /**
     * The two WAREHOUSE keys hold per-warehouse snapshots, the two GOODS keys hold the working
     * maps those snapshots are copied from and to, and the rest are standalone maps.
     */
    private const val SP_CUSTOMER_CHECK_STATES = "sp_customer_check_states"
    private const val SP_WAREHOUSE_GOODS_SELF_TOTAL_CHECK_STATES = "sp_warehouse_goods_self_total_check_states"
    private const val SP_WAREHOUSE_GOODS_AGENT_TOTAL_CHECK_STATES = "sp_warehouse_goods_agent_total_check_states"
    private const val SP_GOODS_SELF_TOTAL_CHECK_STATES = "sp_goods_self_total_check_states"
    private const val SP_GOODS_AGENT_TOTAL_CHECK_STATES = "sp_goods_agent_total_check_states"
    private const val SP_BATCH_INFO_CHECK_STATES = "sp_batch_info_check_states"
    private const val SP_CONTAINER_CHECK_STATES = "sp_container_check_states"

    /**
     * Writes an empty JSON object under all seven keys rather than removing them, so every later
     * read parses to an empty map; unlike resetGoodsData this also drops the warehouse snapshots.
     */
    fun reset() {
        SpUtils.put(SP_CUSTOMER_CHECK_STATES, Gson().toJson(LinkedHashMap<String, Customer>()))
        SpUtils.put(SP_WAREHOUSE_GOODS_SELF_TOTAL_CHECK_STATES, Gson().toJson(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>()))
        SpUtils.put(SP_WAREHOUSE_GOODS_AGENT_TOTAL_CHECK_STATES, Gson().toJson(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>()))
        SpUtils.put(SP_GOODS_SELF_TOTAL_CHECK_STATES, Gson().toJson(LinkedHashMap<String, LinkedHashMap<String, Stock>>()))
        SpUtils.put(SP_GOODS_AGENT_TOTAL_CHECK_STATES, Gson().toJson(LinkedHashMap<String, LinkedHashMap<String, Stock>>()))
        SpUtils.put(SP_BATCH_INFO_CHECK_STATES, Gson().toJson(LinkedHashMap<String, BatchInfo>()))
        SpUtils.put(SP_CONTAINER_CHECK_STATES, Gson().toJson(LinkedHashMap<String, Container>()))
    }

    var customerCheckStates: LinkedHashMap<String, Customer>
        get() {
            val jsonStr = SpUtils.getString(SP_CUSTOMER_CHECK_STATES)
            val type = object : TypeToken<LinkedHashMap<String, Customer>>() {

            }.type
            // Each read builds a new map, so edits to the returned object are kept only once it is
            // passed back to the setter.
            val map = Gson().fromJson<LinkedHashMap<String, Customer>>(jsonStr, type)
            if (map == null) {
                return LinkedHashMap()
            }
            return map
        }
        set(checkStates) {
            // Replaces the stored map as a whole; to change one entry, read the map, modify that
            // copy and assign it back.
            SpUtils.put(SP_CUSTOMER_CHECK_STATES, Gson().toJson(checkStates))
        }

    /**
     * Clears only the working goods maps; snapshots saved by saveGoodsData stay, so
     * restoreGoodsData can still bring them back.
     */
    fun resetGoodsData() {
        SpUtils.put(SP_GOODS_SELF_TOTAL_CHECK_STATES, Gson().toJson(LinkedHashMap<String, LinkedHashMap<String, Stock>>()))
        SpUtils.put(SP_GOODS_AGENT_TOTAL_CHECK_STATES, Gson().toJson(LinkedHashMap<String, LinkedHashMap<String, Stock>>()))
    }

    /**
     * Example: with warehouseId "W1" and a working self map {"g1": {...}}, the stored self
     * snapshot becomes {..., "W1": {"g1": {...}}}; an older "W1" entry is replaced and other
     * warehouses stay as they were.
     */
    fun saveGoodsData(warehouseId: String) {
        val type = object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>() {

        }.type
        // Falls back to an empty map when nothing parses, so the first save for any warehouse
        // still works; stored text that is not valid JSON makes Gson throw here instead.
        val selfMultiMap = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>(SpUtils.getString(SP_WAREHOUSE_GOODS_SELF_TOTAL_CHECK_STATES), type) ?: LinkedHashMap()
        val selfTotalCheckStates = getGoodsSelfTotalCheckStates()
        selfMultiMap[warehouseId] = selfTotalCheckStates
        SpUtils.put(SP_WAREHOUSE_GOODS_SELF_TOTAL_CHECK_STATES, Gson().toJson(selfMultiMap))

        val agentMultiMap = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>(SpUtils.getString(SP_WAREHOUSE_GOODS_AGENT_TOTAL_CHECK_STATES), type) ?: LinkedHashMap()
        val agentTotalCheckStates = getGoodsAgentTotalCheckStates()
        agentMultiMap[warehouseId] = agentTotalCheckStates
        SpUtils.put(SP_WAREHOUSE_GOODS_AGENT_TOTAL_CHECK_STATES, Gson().toJson(agentMultiMap))
    }

    /**
     * Overwrites both working maps with the warehouse's snapshots, or with empty maps if that
     * warehouse has none, so unsaved working state is lost unless saveGoodsData ran for the
     * previous warehouse first.
     */
    fun restoreGoodsData(warehouseId: String) {
        val type = object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>() {

        }.type
        val selfMultiMap = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>(SpUtils.getString(SP_WAREHOUSE_GOODS_SELF_TOTAL_CHECK_STATES), type) ?: LinkedHashMap()
        val selfTotalCheckStates = selfMultiMap[warehouseId] ?: LinkedHashMap()
        setGoodsSelfTotalCheckStates(selfTotalCheckStates)

        val agentMultiMap = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>(SpUtils.getString(SP_WAREHOUSE_GOODS_AGENT_TOTAL_CHECK_STATES), type) ?: LinkedHashMap()
        val agentTotalCheckStates = agentMultiMap[warehouseId] ?: LinkedHashMap()
        setGoodsAgentTotalCheckStates(agentTotalCheckStates)
    }

    /**
     * Reads one warehouse's self snapshot without touching the working maps; an unknown ID gives
     * an empty map.
     */
    fun getSelfGoodsData(warehouseId: String): LinkedHashMap<String, LinkedHashMap<String, Stock>> {
        val type = object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>() {

        }.type
        val selfMultiMap = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>(SpUtils.getString(SP_WAREHOUSE_GOODS_SELF_TOTAL_CHECK_STATES), type) ?: LinkedHashMap()
        return selfMultiMap[warehouseId] ?: LinkedHashMap()
    }

    /**
     * Agent counterpart of getSelfGoodsData, reading the agent snapshot key.
     */
    fun getAgentGoodsData(warehouseId: String): LinkedHashMap<String, LinkedHashMap<String, Stock>> {
        val type = object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>() {

        }.type
        val agentMultiMap = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Stock>>>>(SpUtils.getString(SP_WAREHOUSE_GOODS_AGENT_TOTAL_CHECK_STATES), type) ?: LinkedHashMap()
        return agentMultiMap[warehouseId] ?: LinkedHashMap()
    }

    /**
     * Two-level working map of Stock entries; this is the value saveGoodsData files under a
     * warehouse ID.
     */
    fun getGoodsSelfTotalCheckStates(): LinkedHashMap<String, LinkedHashMap<String, Stock>> {
            val jsonStr = SpUtils.getString(SP_GOODS_SELF_TOTAL_CHECK_STATES)
            val type = object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, Stock>>>() {

            }.type
            val map = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, Stock>>>(jsonStr, type)
            if (map == null) {
                return LinkedHashMap()
            }
            return map
        }
    fun setGoodsSelfTotalCheckStates(totalCheckStates: LinkedHashMap<String, LinkedHashMap<String, Stock>>) {
            SpUtils.put(SP_GOODS_SELF_TOTAL_CHECK_STATES, Gson().toJson(totalCheckStates))
        }
    /**
     * Agent counterpart of getGoodsSelfTotalCheckStates, read from its own key, so self and agent
     * selections never mix.
     */
    fun getGoodsAgentTotalCheckStates(): LinkedHashMap<String, LinkedHashMap<String, Stock>> {
            val jsonStr = SpUtils.getString(SP_GOODS_AGENT_TOTAL_CHECK_STATES)
            val type = object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, Stock>>>() {

            }.type
            val map = Gson().fromJson<LinkedHashMap<String, LinkedHashMap<String, Stock>>>(jsonStr, type)
            if (map == null) {
                return LinkedHashMap()
            }
            return map
        }
    fun setGoodsAgentTotalCheckStates(totalCheckStates: LinkedHashMap<String, LinkedHashMap<String, Stock>>) {
            SpUtils.put(SP_GOODS_AGENT_TOTAL_CHECK_STATES, Gson().toJson(totalCheckStates))
        }

    /**
     * Same read-parse-default pattern as customerCheckStates, for BatchInfo values.
     */
    var batchInfoCheckStates: LinkedHashMap<String, BatchInfo>
        get() {
            val jsonStr = SpUtils.getString(SP_BATCH_INFO_CHECK_STATES)
            val type = object : TypeToken<LinkedHashMap<String, BatchInfo>>() {

            }.type
            val map = Gson().fromJson<LinkedHashMap<String, BatchInfo>>(jsonStr, type)
            if (map == null) {
                return LinkedHashMap()
            }
            return map
        }
        set(checkStates) {
            SpUtils.put(SP_BATCH_INFO_CHECK_STATES, Gson().toJson(checkStates))
        }

    /**
     * Same pattern again for Container values; reset writes an empty map here too.
     */
    var containerCheckStates: LinkedHashMap<String, Container>
        get() {
            val jsonStr = SpUtils.getString(SP_CONTAINER_CHECK_STATES)
            val type = object : TypeToken<LinkedHashMap<String, Container>>() {

            }.type
            val map = Gson().fromJson<LinkedHashMap<String, Container>>(jsonStr, type)
            if (map == null) {
                return LinkedHashMap()
            }
            return map
        }
        set(checkStates) {
            SpUtils.put(SP_CONTAINER_CHECK_STATES, Gson().toJson(checkStates))
        }
}
