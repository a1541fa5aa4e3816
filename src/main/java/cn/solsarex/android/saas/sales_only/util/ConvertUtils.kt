/*
 * Turns an input stream into text and builds a province, city and county tree from the area.json
 * asset. getAreaData parses the JSON with Gson into Area entries, using k as the id, n as the name
 * and c as the child list. It then walks two levels of children into the cn.qqtheme framework's
 * Province, City and County objects. Children whose k equals their parent's are dropped, and a
 * missing or empty child list gets one entry built from an empty string.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.util.LogUtils
import cn.solsarex.android.saas.sales_only.entity.Area

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object ConvertUtils {
    @JvmOverloads
    fun toString(`is`: InputStream, charset: String = "utf-8"): String {
        val builder = StringBuilder()
        try {
            val bufferedReader = BufferedReader(InputStreamReader(`is`, charset))
            while (true) {
                // readLine drops line terminators, so each line gets "\n" back and the text always
                // ends with one, e.g. "a\r\nb" becomes "a\nb\n".
                val line = bufferedReader.readLine() ?: break
                builder.append(line).append("\n")
            }
            bufferedReader.close()
            `is`.close()
        } catch (e: IOException) {
            // On an IOException, the lines read so far are still returned.
            LogUtils.error(e)
        }
        return builder.toString()
    }

    /**
     * The asset text is read with the cn.qqtheme framework's own ConvertUtils.toString, not the
     * method above.
     */
    fun getAreaData(context: Context) = Gson().fromJson<MutableList<Area>>(cn.qqtheme.framework.util.ConvertUtils.toString(context.assets.open("area.json")), object : TypeToken<List<Area>>() {}.type).let {
        // 生成Province -> City -> County列表
        ArrayList<Province>().apply {
            it.forEach { level1 ->
                val province = Province().apply {
                    areaId = level1.k.toString()
                    areaName = level1.n
                }
                province.cities = ArrayList()
                if (!level1.c.isNullOrEmpty()) {
                    level1.c!!.forEach level3@{ level2 ->
                        // 若市与省编号相同，跳过
                        if (level2.k == level1.k) {
                            // return@level3 skips only this city, as continue would; a province
                            // whose only city shares its id ends with an empty city list.
                            return@level3
                        }
                        val city = City().apply {
                            areaId = level2.k.toString()
                            areaName = level2.n
                        }
                        city.counties = ArrayList()
                        if (!level2.c.isNullOrEmpty()) {
                            level2.c!!.forEach level2@{ level3 ->
                                // 若区与市编号相同，跳过
                                if (level3.k == level2.k) {
                                    return@level2
                                }
                                city.counties.add(County().apply {
                                    areaId = level3.k.toString()
                                    areaName = level3.n
                                })
                            }
                        } else {
                            // A city with no children still gets one County, so its list is never
                            // empty.
                            city.counties.add(County(""))
                        }
                        province.cities.add(city)
                    }
                } else {
                    province.cities.add(City(""))
                }
                add(province)
            }
        }
    }
}
