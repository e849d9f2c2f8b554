package build;

// Build-only: registers the synthetic view imports of kotlin-android-extensions 1.9.22, whose
// own registrar only reports that the plugin is no longer supported (see ../../README.md).
public class ViewExtensionsRegistrar implements org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar {
    @Override
    public void registerProjectComponents(org.jetbrains.kotlin.com.intellij.mock.MockProject project,
                                          org.jetbrains.kotlin.config.CompilerConfiguration configuration) {
        boolean experimental = "true".equals(configuration.get(
                org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar.Companion
                .registerViewExtensions(configuration, experimental, project);
    }
}
