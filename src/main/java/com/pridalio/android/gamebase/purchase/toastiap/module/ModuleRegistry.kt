/*
 * Builds one IAP module per configured store code when it is created, then hands them out by code.
 * The map is fixed after construction.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration

/**
 * Holds the IAP modules by store code.
 */
class ModuleRegistry {
    private val modules: Map<String, IapModule>
    private constructor(modules: Map<String, IapModule>) {
        this.modules = modules
    }

    /**
     * An unregistered code gets a new ToastStoreConnector on every call. That connector is not
     * stored, so getModules never includes it.
     */
    fun getModule(storeCode: String): IapModule {
        var module = modules[storeCode]
        if (module == null) {
            // Fall back to a connector for the unregistered store code.
            module = ToastStoreConnector(storeCode)
        }
        return module
    }

    fun getModules(): Collection<IapModule> {
        return modules.values
    }

    companion object {
        /**
         * The list holds only the configuration's single store code, so the loop builds exactly
         * one module. It is built from the activity's application context rather than from the
         * activity itself.
         */
        fun create(configuration: GamebaseToastIapConfiguration): ModuleRegistry {
            val storeCodeList = ArrayList<String>()
            storeCodeList.add(configuration.storeCode)

            val modules = HashMap<String, IapModule>()
            for (storeCode in storeCodeList) {
                val appContext = configuration.activity.applicationContext
                val module = IapModuleFactory.create(
                    appContext, configuration.appKey,
                    storeCode, configuration.zoneType
                )
                modules[storeCode] = module
            }
            return ModuleRegistry(modules)
        }
    }
}
