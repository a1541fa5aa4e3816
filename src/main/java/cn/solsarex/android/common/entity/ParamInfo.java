/*
 * Plain mutable holder; RetrofitProvider drops entries whose deadTime has passed.
 */
package cn.solsarex.android.common.entity;

/**
 * One remembered POST fingerprint: the MD5 of its parameters and the time (ms) after which it no
 * longer counts as a duplicate.
 */
public class ParamInfo {
    public String value;
    public long deadTime;
}
