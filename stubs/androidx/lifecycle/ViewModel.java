// Stand-in for androidx.lifecycle.ViewModel (an AAR): state kept by a ViewModelProvider per owner.
package androidx.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
