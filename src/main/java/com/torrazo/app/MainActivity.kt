/*
 * Hosts the four bottom-navigation tabs and the pet/kindergarten scene switcher, and drives
 * location reporting around the activity's lifecycle. Tab selections rebuild the fragment through
 * showFragment, and the monitor tab is given the scene held in currentSceneId. A scene change is
 * saved to ModelStore at once; on the monitor tab it either selects the scene's first local model
 * or opens a dialog whose cancel button rolls the change back. Location reporting needs both a
 * ModelStore token and location permission: it starts from onStart or from the permission
 * callback, and stops in onStop.
 */
package com.torrazo.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.ActivityMainBinding
import com.torrazo.app.ota.LocationReporter
import com.torrazo.app.ota.UpdateChecker
import com.torrazo.app.scene.SceneConfigs
import com.torrazo.app.scene.Scenes
import com.torrazo.app.ui.models.ModelsFragment
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.app.ui.profile.ProfileFragment
import com.torrazo.app.ui.workspace.WorkspaceFragment

/**
 * 主界面：底部导航 4 标签 + 场景切换。
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private var currentSceneId = Scenes.PET

    /**
     * The result map is ignored because startLocationReporting checks the token and permission
     * again itself.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { _ ->
        // 权限结果回调：无论授予与否，都尝试启动位置上报
        // （未授权时会跳过，不影响其他功能）
        startLocationReporting()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initSceneSwitcher()

        // The scene chips are shown only on the monitor tab, because only that tab's fragment
        // depends on the scene.
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_monitor -> {
                    showFragment(MonitorFragment.newInstance(currentSceneId))
                    binding.sceneSwitcher.visibility = View.VISIBLE
                }
                R.id.nav_workspace -> {
                    showFragment(WorkspaceFragment.newInstance())
                    binding.sceneSwitcher.visibility = View.GONE
                }
                R.id.nav_models -> {
                    showFragment(ModelsFragment.newInstance())
                    binding.sceneSwitcher.visibility = View.GONE
                }
                R.id.nav_profile -> {
                    showFragment(ProfileFragment.newInstance())
                    binding.sceneSwitcher.visibility = View.GONE
                }
            }
            // Returning true marks the item as selected. The listener also runs when
            // selectedItemId is set in code, as for the default tab below and the dialog's
            // download button.
            true
        }

        // 默认选中监控
        binding.bottomNav.selectedItemId = R.id.nav_monitor

        // 延迟检查 OTA 更新（不阻塞启动）
        binding.bottomNav.postDelayed({
            // The posted block can run after the activity has begun closing, so the check avoids
            // handing UpdateChecker a dead activity.
            if (!isFinishing && !isDestroyed) {
                UpdateChecker.check(this, true)
            }
        }, 2000)

        // 请求位置权限
        requestLocationPermissionIfNeeded()
    }

    override fun onStart() {
        super.onStart()
        // 已登录时恢复上报
        if (ModelStore.token != null) {
            // Pairs with the stop in onStop, so reporting resumes each time the activity becomes
            // visible again.
            startLocationReporting()
        }
    }

    override fun onStop() {
        super.onStop()
        // App 退到后台时停止位置采集器
        LocationReporter.stop()
    }

    /**
     * 请求位置权限，精确与粗略位置均未授予时一次性请求
     */
    private fun requestLocationPermissionIfNeeded() {
        val hasFine = ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // A prompt appears only when neither permission is held, so holding coarse location alone
        // is enough and fine location is never asked for separately.
        if (!hasFine && !hasCoarse) {
            locationPermissionLauncher.launch(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        }
    }

    /**
     * 启动位置上报（有权限才会实际开始）
     */
    private fun startLocationReporting() {
        // Both guards make this a no-op before login or without permission, so every caller can
        // call it without checking first.
        if (ModelStore.token == null) return
        if (!LocationReporter.hasPermission(this)) return
        // 确保设备已注册
        LocationReporter.ensureDeviceRegistered(this)
        // 启动后台采集器
        LocationReporter.start(this, lifecycleScope)
    }

    private fun initSceneSwitcher() {
        currentSceneId = ModelStore.sceneId
        // The chip is checked before the listener is registered, so restoring the saved scene does
        // not fire a switch.
        if (currentSceneId == Scenes.KINDERGARTEN) {
            binding.chipKindergarten.isChecked = true
        } else {
            binding.chipPet.isChecked = true
        }

        // Anything other than the kindergarten chip maps to PET, including an empty checkedIds
        // list.
        binding.sceneSwitcher.setOnCheckedStateChangeListener { _, checkedIds ->
            val newId = when {
                checkedIds.contains(R.id.chip_kindergarten) -> Scenes.KINDERGARTEN
                else -> Scenes.PET
            }
            // When the id matches the current one, as with the re-check done by revertSceneSwitch,
            // this block does nothing.
            if (newId != currentSceneId) {
                val oldId = currentSceneId
                currentSceneId = newId
                ModelStore.saveSceneId(newId)

                // Away from the monitor tab the new scene is only saved; the monitor tab reads
                // currentSceneId the next time it is selected.
                if (isMonitorTabShown()) {
                    // 检查新场景是否有可用模型
                    val modelsForScene = ModelStore.getLocalModelsByScene(newId)
                    // The new scene is already stored at this point. Cancel in the dialog restores
                    // the old one, while "去下载" keeps the new scene and opens the models tab.
                    if (modelsForScene.isEmpty()) {
                        // 无可用模型，弹窗提示用户去下载
                        showNoModelDialog(newId, oldId)
                    } else {
                        // 有模型，切换到该场景的第一个模型并启动监控
                        ModelStore.setCurrentModel(modelsForScene.first().modelId)
                        // The first entry from getLocalModelsByScene becomes the current model
                        // before the monitor fragment is rebuilt for the new scene.
                        showFragment(MonitorFragment.newInstance(newId))
                    }
                }
            }
        }
    }

    /**
     * 新场景无可用模型时弹窗提示，可选前往模型管理页下载。
     */
    private fun showNoModelDialog(targetSceneId: String, oldSceneId: String) {
        val targetConfig = SceneConfigs.get(targetSceneId)
        // Falls back to the raw scene id when SceneConfigs has no entry for it.
        val sceneName = targetConfig?.sceneName ?: targetSceneId
        AlertDialog.Builder(this)
            .setTitle("场景切换提示")
            .setCancelable(false)
            .setMessage("「$sceneName」场景暂无可用模型，请先到模型管理页下载对应场景的模型")
            .setPositiveButton("去下载") { _, _ ->
                // 切换到模型管理标签
                binding.bottomNav.selectedItemId = R.id.nav_models
            }
            .setNegativeButton("取消切换") { _, _ ->
                // 回退场景选择
                revertSceneSwitch(oldSceneId)
            }
            .show()
    }

    /**
     * 回退到旧场景（取消切换时调用）
     */
    private fun revertSceneSwitch(oldSceneId: String) {
        // State is restored before the chip is checked. When checking the chip fires the listener,
        // newId then equals currentSceneId and no second dialog appears.
        currentSceneId = oldSceneId
        ModelStore.saveSceneId(oldSceneId)
        if (oldSceneId == Scenes.KINDERGARTEN) {
            binding.chipKindergarten.isChecked = true
        } else {
            binding.chipPet.isChecked = true
        }
    }

    /** 检查监控标签是否为当前选中标签 */
    private fun isMonitorTabShown(): Boolean = (binding.bottomNav.selectedItemId == R.id.nav_monitor)

    /**
     * Every tab switch builds a new fragment instance. Screens that a tab pushed on the back stack
     * are dropped first, so Back never brings one back over another tab.
     */
    private fun showFragment(fragment: Fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE clears every back-stack entry. The pop is
        // queued ahead of the replace below, so it runs first.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
            .replace(R.id.fragment_container, fragment)
            .commit()
    }
}
