package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.ht.hbq.DataRepository
import com.jy.common.Tools
import com.jy.common.ext.gone
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.tchbq.R
import com.jy.tchbq.dialog.TilibuzuDialog
import com.jy.tchbq.resp.QustionBean
import com.jy.tchbq.utils.recode.TiliUtils
import com.jy.utils.cache.SpManager
import com.pelvonia.base.ui.OneFragment

/**
 * The level quiz: a round asks the questions of the packet config's subject_list, each with its own
 * options. Every right answer adds one point to the saved "jifen" score; the CallBack runs when a
 * round is over. Another round costs 5 stamina, topped up by the video dialog when short.
 */
class DatiFragment : OneFragment() {

    interface CallBack {
        fun back()
    }

    private var callBack: CallBack? = null

    fun setMCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    private val questions = ArrayList<QustionBean>()
    private var index = 0
    private var right = 0
    private val optionIds = intArrayOf(R.id.tv_option_0, R.id.tv_option_1, R.id.tv_option_2, R.id.tv_option_3)

    override fun viewId(): Int = R.id.fm_dati
    override fun layoutId(): Int = R.layout.fm_dati

    override fun initUI(view: View) {
        requireView().findViewById<FrameLayout>(R.id.fl_back).noDoubleClick {
            close()
        }
        optionIds.forEachIndexed { i, id ->
            requireView().findViewById<TextView>(id).setOnClickListener { answer(i) }
        }
        requireView().findViewById<TextView>(R.id.tv_again).noDoubleClick {
            val tili = TiliUtils.read()
            if (tili >= 5) {
                TiliUtils.write(tili - 5)
                startRound()
            } else {
                Tools.showCommonDialog(mActivity, TilibuzuDialog(mActivity) {
                    TiliUtils.write(TiliUtils.read() + 10)
                    showToast("获得10个体力")
                    refreshTili()
                })
            }
        }
        requireView().findViewById<TextView>(R.id.tv_finish).noDoubleClick {
            close()
        }
    }

    override fun initData() {
        startRound()
    }

    private fun startRound() {
        questions.clear()
        DataRepository.instance().mPacketConfigResp?.let {
            questions.addAll(Gson().fromJson(it.subjectList, Array<QustionBean>::class.java))
        }
        index = 0
        right = 0
        requireView().findViewById<LinearLayout>(R.id.ll_question).visible()
        requireView().findViewById<LinearLayout>(R.id.ll_result).gone()
        refreshTili()
        showQuestion()
    }

    private fun refreshTili() {
        requireView().findViewById<TextView>(R.id.tv_dati_tili).text = "体力：${TiliUtils.read()}/20"
    }

    private fun showQuestion() {
        val question = questions[index]
        requireView().findViewById<TextView>(R.id.tv_dati_progress).text =
            "第${index + 1}/${questions.size}题  已答对${right}题"
        requireView().findViewById<TextView>(R.id.tv_topic).text = question.topic
        // An option view that the question doesn't use is hidden.
        optionIds.forEachIndexed { i, id ->
            val option = requireView().findViewById<TextView>(id)
            if (i < question.option.size) {
                option.text = "${'A' + i}. ${question.option[i]}"
                option.visible()
            } else {
                option.gone()
            }
        }
    }

    private fun answer(option: Int) {
        if (index >= questions.size) return
        if (option == questions[index].answer) right++
        index++
        if (index < questions.size) showQuestion() else finishRound()
    }

    private fun finishRound() {
        val score = SpManager.getInt("jifen", 0) + right
        SpManager.save("jifen", score)
        requireView().findViewById<LinearLayout>(R.id.ll_question).gone()
        requireView().findViewById<LinearLayout>(R.id.ll_result).visible()
        requireView().findViewById<TextView>(R.id.tv_result).text =
            "本轮答对${right}/${questions.size}题，积分+${right}\n当前积分：${score}"
        refreshTili()
        callBack?.back()
    }
}
