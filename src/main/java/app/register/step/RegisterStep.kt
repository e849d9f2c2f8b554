/*
 * Registration steps that RegisterPresenter tracks in currentStep.
 */
package app.register.step

enum class RegisterStep {
    ADD_YOUR_CODE,
    PERSONAL_DATA,
    CREDENTIALS,
    TERMS,
    VERIFICATION,
    EXTERNAL_AUTH
}
