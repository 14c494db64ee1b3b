/*
 * Hosts one browse fragment for a forum module inside its own child frame. onCreateView reads the
 * module id from the arguments, onActivityCreated queues the child transaction that passes that id
 * on, and onResume hands the host activity a callback bound to this fragment. The child is added
 * only when the child fragment manager has none under its tag, so a rebuilt view does not stack a
 * second copy.
 */
package app.forum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.english.conference.R;

import callback.FragmentCallback;
import util.ErrorLogger;

public class ForumBrowseRootFragment extends Fragment {
	public long moduleId;
	public ApplicationContext applicationContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A missing "ModuleId" key yields 0 from Bundle.getLong, while a missing arguments bundle
		// throws here.
		this.moduleId = getArguments().getLong("ModuleId");
		return inflater.inflate(R.layout.forum_browse_root, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try
		{	
		    // Even with zero delay the runnable is queued on this thread's looper, so the
		    // transaction runs after onActivityCreated returns.
		    new Handler().postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                // The fragment may be detached before the queued runnable runs.
	                if(!isAdded()) return;
	                
	                if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null)
	    			{
	            		Fragment f = new ForumBrowseFragment();
			        	Bundle args = new Bundle();
			     		args.putLong("ModuleId", moduleId);
			        	f.setArguments(args);
			        	f.setRetainInstance(true);
			
			        	// Put the browse fragment into the child frame
			        	FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			            ft.replace(R.id.forum_browse_root_frame, f, "ForumBrowseFragment");
			        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			        	ft.commit();
	    			}	                
	            }
	        }, 0);
			
		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{			
			setMenuVisibility(true); 
			MainActivity activity = (MainActivity)getActivity();
			// A host that is not a MainActivity throws ClassCastException, which is only logged.
			activity.setFragmentCallback(new FragmentCallback(activity, this));	
		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
	}

}
