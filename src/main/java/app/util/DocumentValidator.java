/*
 * Checks Brazilian CPF and CNPJ numbers by recomputing their two mod-11 check digits, and checks
 * email addresses against the platform's email pattern. isValidDocument picks the CPF or CNPJ
 * routine from the string length alone. Both routines reject strings of one repeated digit before
 * any arithmetic.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

public class DocumentValidator
{

    /*
     * Retorna se o CPF ou CNPJ fornecido é válido.
     *
     * O tamanho de CPF é de 11 dígitos, e o de CNPJ é de 14,
     * incluindo os dígitos de controle. Sendo que, se ao ler
     * documento fora desses tamanhos, considerar-se-á como documento
     * inválido.
     */
    public static boolean isValidDocument( String cpf_cnpj )
    {
        // A null argument throws here; any length other than 11 or 14, including an empty string,
        // returns false.
        if ( cpf_cnpj.length() == 11 )
        {
            return isValidCpf( cpf_cnpj );
        }
        else if ( cpf_cnpj.length() == 14 )
        {
            return isValidCnpj( cpf_cnpj );
        }
        else
        {
            return false;
        }
    }

    private static boolean isValidCnpj( String s_cnpj )
    {
        int sum = 0, a = 2, b = 0, i = 0;
        char c = ' ';

        if ( s_cnpj.equals( "00000000000000" ) || s_cnpj.equals( "11111111111111" ) || s_cnpj.equals( "22222222222222" ) || s_cnpj.equals( "33333333333333" ) || s_cnpj.equals( "44444444444444" ) || // nao faz sentido
                s_cnpj.equals( "55555555555555" ) || s_cnpj.equals( "66666666666666" ) || s_cnpj.equals( "77777777777777" ) || s_cnpj.equals( "88888888888888" ) || s_cnpj.equals( "99999999999999" ) )
            return false;

        try
        {
            /* primeiro digito */
            for ( i = 11; i >= 0; --i )
            {
                c = s_cnpj.charAt( i );
                sum = sum + ( c - 48 ) * a;
                a++;
                if ( a == 10 )
                    a = 2;
            }
            b = sum % 11;

            // A remainder of 0 or 1 gives check digit '0', otherwise 11 minus the remainder; e.g.
            // a sum of 102 leaves 3, so the digit must be '8'.
            c = ( b == 0 || b == 1 ) ? '0' : ( char ) ( ( 11 - b ) + 48 );
            if ( c != s_cnpj.charAt( 12 ) )
                return false;

            /* segundo digito */
            sum = 0;
            b = 0;
            a = 2;
            for ( i = 12; i >= 0; --i )
            {
                c = s_cnpj.charAt( i );
                sum = sum + ( c - 48 ) * a;
                a++;
                if ( a == 10 )
                    a = 2;
            }
            b = sum % 11;
            c = ( b == 0 || b == 1 ) ? '0' : ( char ) ( ( 11 - b ) + 48 );
            return c == s_cnpj.charAt( 13 );
        }
        catch ( Exception ex )
        {
            return false;
        }
    }

    private static boolean isValidCpf( String s_cpf )
    {
        int sum = 0, a = 10, b = 0, i = 0, r = 0;
        char c = ' ';

        if ( s_cpf.equals( "00000000000" ) || s_cpf.equals( "11111111111" ) || s_cpf.equals( "22222222222" ) || s_cpf.equals( "33333333333" ) || s_cpf.equals( "44444444444" ) || // nao faz sentido
                s_cpf.equals( "55555555555" ) || s_cpf.equals( "66666666666" ) || s_cpf.equals( "77777777777" ) || s_cpf.equals( "88888888888" ) || s_cpf.equals( "99999999999" ) )
            return false;

        try
        {
            /* primeiro digito */
            for ( i = 0; i < 9; ++i )
            {
                c = s_cpf.charAt( i );
                // Subtracting 48 turns '0'..'9' into 0..9; weights fall from 10 down to 2 across
                // the first nine digits.
                sum = sum + ( c - 48 ) * a;
                a--;
            }
            // E.g. a weighted sum of 295 leaves remainder 9, so r is 2 and the char at index 9
            // must be '2'; remainders 0 and 1 give r of 11 and 10, both mapped to '0'.
            r = 11 - ( sum % 11 );
            c = ( r == 10 || r == 11 ) ? '0' : ( char ) ( r + 48 );

            if ( c != s_cpf.charAt( 9 ) )
                return false;

            /* segundo digito */
            sum = 0;
            // The second pass starts at weight 11 and covers ten digits, so the first check digit
            // takes part in the sum.
            a = 11;
            for ( i = 0; i < 10; ++i )
            {
                c = s_cpf.charAt( i );
                sum = sum + ( c - 48 ) * a;
                a--;
            }
            r = 11 - ( sum % 11 );
            c = ( r == 10 || r == 11 ) ? '0' : ( char ) ( r + 48 );

            return c == s_cpf.charAt( 10 );
        }
        catch ( Exception ex )
        {
            return false;
        }
    }

    public static boolean isValidEmail( String email )
    {
        // TextUtils.isEmpty covers null and empty input before the pattern match runs.
        if ( ! TextUtils.isEmpty( email ) && Patterns.EMAIL_ADDRESS.matcher( email ).matches() )
        {
            return true;
        }
        return false;
    }
}
